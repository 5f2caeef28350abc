/*
 * Runs a live TV screen with a category list, a channel list, a short programme guide and an
 * embedded LibVLC video surface that can grow to fullscreen. In onCreate the views, lists and
 * listeners are built, and then restoreLastChannel reopens the last saved category and channel or
 * falls back to loadDefaultCategory. playChannel saves the choice, builds the stream URL and
 * starts StreamUrlResolver on a background thread. The resolver posts its result to
 * startVlcPlayback on the UI thread unless the activity is gone, a newer URL was requested, or the
 * activity is paused, in which case onResume plays it. Guide data comes from Volley requests that
 * debounced runnables start when the selection settles; the responses fill epgEntries, the text
 * views and the progress bars, and epgPollRunnable refreshes them every 8 seconds. channelItems
 * backs the channel adapter and is refilled in place, while channelIndex and isFullscreen steer
 * navigation and layout.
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
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.player.listeners.VlcTvKeyListener;
import app.player.listeners.VlcTvShowViewRunnable;
import app.player.listeners.VlcTvClickListener;
import app.adapters.ShortEpgAdapter;
import app.adapters.ShortEpgTvAdapter;
import app.adapters.CategoryCardAdapter;
import app.adapters.CategoryTvAdapter;
import app.adapters.ChannelListAdapter;
import app.ui.MediaLists;
import app.ui.AppConfig2;
import app.storage.RecentChannelStore;
import app.storage.HistoryDb;
import app.storage.FavouritesDb;
import app.ui.TimeFormatter;
import app.util.LogFormatter;
import app.model.Category;
import app.model.Channel;
import app.model.Program;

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
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Implements the LibVLC output callbacks so the player can report surface and video-layout changes
 * to this activity. It is registered in startVlcPlayback and removed in releasePlayer.
 */
public class OVlcTvPlayerActivity extends AppCompatActivity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {

    /**
     * Volley queue that is created lazily by whichever fetchEpg method runs first and then shared
     * by all guide requests.
     */
    RequestQueue requestQueue;
    TextView channelNameView;
    /**
     * Keeps the last played category id, category name and channel name. playChannel writes them
     * and restoreLastChannel reads them back on the next start.
     */
    RecentChannelStore epgRepository;
    TextView currentProgramTimeView;
    TextView nextProgramView;
    /**
     * Start and end time strings of the programme being measured. They are copied here before
     * epgTimeParserUtc parses them in the progress methods and in epgPollRunnable.
     */
    String epgStartText;
    String epgEndText;
    /**
     * A fresh Calendar is taken on every fetch and handed to Program.parseProgramZoned together
     * with today's date text.
     */
    Calendar epgCalendar;
    Calendar nowCalendar;
    /**
     * Today's date in the yyyy-MM-dd pattern, formatted at the start of each fetch and passed to
     * the zoned parser.
     */
    String currentDateText;
    TextView nextProgramTimeView;
    /**
     * Progress of the current programme on a 0–100 scale. onCreate sets its max to 100, and
     * updateSeekFromEpg and updateProgressFromEpg move it.
     */
    SeekBar progressBar;
    TextView channelProgramView;
    /* Playback / surface */
    SurfaceView surfaceView;
    /**
     * Set in onCreate and cleared in onDestroy. startVlcPlayback calls setKeepScreenOn on it for
     * every new player.
     */
    SurfaceHolder surfaceHolder;
    /**
     * Non-null exactly while a player exists. releasePlayer tests this field, not mediaPlayer, to
     * decide whether there is anything to stop and release.
     */
    LibVLC libVlc;
    MediaPlayer mediaPlayer = null;
    /**
     * Size handed to IVLCVout.setWindowSize. expandVideoView sets it to the snapped screen size,
     * and computeVideoSize sets the windowed size that exitFullscreen uses.
     */
    int voutWidth;
    int voutHeight;

    /* Layouts */
    RelativeLayout categoryLayout;
    RelativeLayout videoViewLayout;
    RelativeLayout topLayout;
    /**
     * Overlay with the channel name, logo and programme details. It shows when fullscreen starts
     * or the channel changes, and infoHideRunnable hides it after 5 seconds without activity.
     */
    View channelInfoLayout;
    LinearLayout seekLayout;

    /* Lists */
    ListView categoryList;
    public ListView channelList;
    ListView shortEpgList;

    /* Adapters */
    ShortEpgAdapter epgAdapter;
    ChannelListAdapter channelAdapter;
    ShortEpgTvAdapter epgAdapterTv;
    /**
     * Backing list of channelAdapter. It is cleared and refilled in place, never replaced, so a
     * notifyDataSetChanged call is enough to redraw the list. The only exception is restore and
     * default loading, which build a new adapter around it.
     */
    Vector<Channel> channelItems = new Vector<>();

    /* Misc state */
    Handler handler = new Handler();
    /**
     * Channel most recently passed to playChannel. The playing-channel guide fetch,
     * epgPollRunnable, onRestart, and playNext or playPrevious at the ends of the list all use it.
     */
    Channel currentChannel;
    /**
     * Channel under the list highlight. It is set by the selection listener and, after a category
     * change, to the first channel.
     */
    Channel selectedChannel;
    /**
     * While this is false, exitFullscreen moves the list highlight back to channelIndex.
     * exitFullscreen resets it to false every time it runs.
     */
    boolean suppressSelect = false;
    /**
     * When true, onRestart does not replay the current channel. onActivityResult clears it for its
     * one request code.
     */
    boolean pendingReload;
    boolean categoryChanged;
    /**
     * Index of the playing channel in channelItems, or -1 before any has been chosen. playNext and
     * playPrevious step it, and exitFullscreen restores the highlight from it.
     */
    int channelIndex = -1;
    /**
     * These two flags tell the long-press dialog whether to remove the channel from favourites or
     * from history, or to offer an add or remove toggle.
     */
    boolean isFavouriteCategory = false;
    boolean isHistoryCategory = false;
    boolean isFullscreen;
    /**
     * Set in onDestroy so that clockRunnable and epgPollRunnable stop reposting and a late stream
     * resolve is dropped.
     */
    boolean isDestroyed = false;
    /**
     * Stays false until the category list reports its first selection. That first callback only
     * updates the title, so setting the adapter does not start a category reload.
     */
    boolean categoryFirstSelect;
    /**
     * True between onPause and onResume. A stream URL that resolves during this time is parked in
     * deferredStreamUrl instead of being played.
     */
    boolean isPaused = false;
    /**
     * URL of the most recent playChannel call. A resolver whose URL no longer matches this value
     * discards its result, so only the latest zap starts playing.
     */
    String pendingStreamUrl;
    /**
     * Resolved URL held back while paused. onResume plays it and clears it, and playChannel clears
     * it when a newer channel is requested.
     */
    String deferredStreamUrl;

    TextView viewingChannelText;
    TextView channelCountView;
    /**
     * Visible while the playing-channel debounce runs. Its visibility doubles as the "timer
     * already posted" flag, so repeated zaps only push lastPlayingKeyTime forward.
     */
    ImageView playingSampleImage;
    TextView programTitleView;
    TextView programDescView;
    boolean playingSampleHidden;
    long lastPlayingKeyTime;
    int videoWidth = 0;
    int videoHeight = 0;
    /**
     * keyUpTag and keyDownTag are the two values stored in pendingKeyTag. They tell
     * epgLoadRunnable which D-pad direction moved the channel highlight.
     */
    String keyUpTag = "keyUpPress";

    String keyDownTag = "keyDownPress";
    /**
     * epgSampleHidden, epgSampleImage and lastEpgKeyTime form the browse debounce. The image is
     * visible while a check is posted, and the time stamp is refreshed on each up or down press.
     */
    boolean epgSampleHidden;
    ImageView epgSampleImage;
    long lastEpgKeyTime;
    String pendingKeyTag = "";
    /**
     * Uptime of the last reason to keep the info overlay visible. infoHideRunnable hides the
     * overlay once 5 seconds have passed since then.
     */
    long lastInfoTouchTime;
    String categoryId;
    String categoryName;
    /**
     * Copied from AppConfig2.portalKey and AppConfig2.deviceId in onCreate, before
     * restoreLastChannel runs. playChannel uses them as the two path segments after the server
     * host.
     */
    String username;
    String password;
    /**
     * Set by a long press so that the item click that may follow does not play the channel. Each
     * dialog button clears it, and the adult refusal clears it after 800 ms.
     */
    boolean longPressLock = false;
    TextView categoryNameView;
    /**
     * Name of the long-pressed channel. The dialog button handlers read it when they run, not when
     * the dialog is built.
     */
    String selectedChannelName = "";
    /**
     * 1-based row number of the highlighted channel, shown as "(position / count)". Index 4 in a
     * list of 20 shows "(5 / 20)".
     */
    int channelPosition = 0;
    int channelCount;
    TextView clockView;
    ImageView channelLogoView;
    UiModeManager uiModeManager;
    ImageView sampleImage;
    /**
     * categorySampleHidden, lastCategoryKeyTime and sampleImage work like the guide debounce, but
     * for category browsing with a 500 ms quiet period.
     */
    boolean categorySampleHidden;
    long lastCategoryKeyTime;
    /**
     * Row in the category list. Row 0 is Favourite, row 1 is History, and row n from 2 upward is
     * MediaLists.favoriteGroups index n - 2.
     */
    int categoryPosition;
    DisplayMetrics displayMetrics;
    boolean infoHidden = false;
    /**
     * Display size read in onCreate and snapped to common values: a height from 1001 to 1399
     * becomes 1080 and one from 651 to 799 becomes 720; a width from 1851 to 1999 becomes 1920 and
     * one from 1201 to 1349 becomes 1280. expandVideoView sends this size to the video output.
     */
    static int screenWidth, screenHeight;
    TextView resolutionView;

    /**
     * Filled by the detailed and legacy fetches for the playing channel. epgRequest holds the
     * "start - end" text of the current programme, and nextSummaryText holds the same text for the
     * next one.
     */
    String nowTitleText, nextTitleText, nextSummaryText, epgRequest, currentProgramLabel, currentProgramDesc, currentProgramTitle;
    /**
     * Current-programme label and description that the short and compact fetches fill while the
     * user browses the list.
     */
    String shortProgramLabel = null;
    String shortProgramDesc = null;

    private static String dateFormatPattern = "yyyy-MM-dd";
    private static String timeFormatPattern = "HH:mm";
    SimpleDateFormat dateFormat, timeFormat;
    /**
     * Parses guide times in the legacy path through Program.parseProgram.
     */
    SimpleDateFormat epgTimeParser = new SimpleDateFormat(timeFormatPattern);
    /**
     * Formats the current time and parses programme times for the progress maths. With only HH:mm
     * in the pattern every parsed Date falls on 1 January 1970, so only the time of day counts.
     */
    SimpleDateFormat epgTimeParserUtc = new SimpleDateFormat(timeFormatPattern);
    /**
     * Its progressPercent takes elapsed and total milliseconds and returns the value set on the
     * 0–100 bars.
     */
    TimeFormatter progressCalculator;

    /**
     * Created in onCreate only on API 26 and later. The zoned fetches (fetchEpgDetailed and
     * fetchEpgShort) pass them to Program.parseProgramZoned.
     */
    ZoneId serverZone;
    ZoneId localZone;
    DateTimeFormatter timeFormatter;
    DateTimeFormatter dateFormatter;
    /**
     * Static, so the favourites store is created by the first instance and reused by later ones.
     */
    static FavouritesDb favouritesStore = null;
    HistoryDb historyStore;


    /**
     * Holds up to two programmes from the latest guide response. Index 0 is the current programme;
     * it feeds epgPollRunnable and the short guide adapters.
     */
    Vector<Program> epgEntries = new Vector<>();
    public Button searchButton;
    /**
     * When true, the next playChannel call also expands the video. playChannel resets it to false
     * at its end, even for a null channel.
     */
    boolean autoFullscreen;
    /**
     * Duration in milliseconds of the current programme, as last computed by epgPollRunnable.
     */
    long programDuration;
    boolean isTablet;

    /**
     * Created once and attached to every new MediaPlayer in startVlcPlayback.
     */
    MediaPlayer.EventListener vlcEventListener = new MediaEventListener(this);


    /**
     * Rebuilds the last session from epgRepository. Favourite and History go to their own restore
     * methods; any other saved category is looked up by id, its channels are loaded, the saved
     * channel is found by name and played in fullscreen. Every path that cannot resolve the saved
     * state ends in loadDefaultCategory.
     */
    public final void restoreLastChannel() {
        try {
            // Cleared first so a partial restore never mixes with channels from another category.
            channelItems.clear();
            String favCatId = epgRepository.getCategoryId();
            if (favCatId != null && !favCatId.isEmpty()) {
                Log.d("TvBoxExoTvPlayerAct", "onCreate: reload...");
                String catId = epgRepository.getCategoryId();
                String catName = epgRepository.getCategoryName();
                String chName = epgRepository.getChannelName();
                // All three saved values are required. If any is missing, the method returns
                // without a fallback, leaving the lists empty.
                if (catId == null || catId.isEmpty() || catName == null || catName.isEmpty() || chName == null || chName.isEmpty()) {
                    return;
                }
                Log.d("TvBoxExoTvPlayerAct", "onCreate: " + catId);
                Log.d("TvBoxExoTvPlayerAct", "onCreate: " + catName);
                Log.d("TvBoxExoTvPlayerAct", "onCreate: " + chName);
                // These names match the categoryName values that the Favourite and History rows
                // write, so playChannel saves them and they come back through their own restore
                // paths.
                if (catName.equalsIgnoreCase("Favourite")) {
                    restoreFavourites(chName);
                    return;
                }
                if (catName.equalsIgnoreCase("History")) {
                    restoreHistory(chName);
                    return;
                }
                Category catData = Category.findById(catId);
                if (catData != null) {
                    channelItems.addAll(catData.channels);
                    channelCount = catData.channels.size();
                    categoryId = catData.categoryId;
                    categoryName = catData.categoryName;
                    // The row layout depends on whether isTvDevice reports a TV for this UI mode
                    // and screen density. The same choice is repeated wherever the adapter is
                    // rebuilt.
                    channelAdapter = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? new ChannelListAdapter(OVlcTvPlayerActivity.this, R.layout.text_item_androidtv, channelItems) : new ChannelListAdapter(OVlcTvPlayerActivity.this, R.layout.text_item7, channelItems);
                    channelAdapter.notifyDataSetChanged();
                    channelList.setAdapter(channelAdapter);
                    if (channelItems != null) {
                        int chId = -1;
                        for (int i = 0; i < channelItems.size(); i++) {
                            // The match is exact and case-sensitive, and the first channel with
                            // the saved name wins.
                            if (channelItems.get(i).name.equals(chName)) {
                                chId = i;
                                break;
                            }
                        }

                        if (chId != -1) {
                            Log.d("TvBoxExoTvPlayerAct", "onCreate channel index: " + chId);
                            channelIndex = chId;
                            categoryNameView.setText("" + catData.categoryName);
                            try {
                                channelPosition = chId + 1;
                                channelCount = channelItems.size();
                                if (channelCountView != null) {
                                    channelCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Finds the saved category's row by looking its name up in the same
                            // list the category adapter was built from. A name that is not there
                            // leaves the category highlight alone.
                            int catPos = MediaLists.getFavoriteGroupNames().indexOf(catName);
                            Log.d("TvBoxExoTvPlayerAct", "onCreate: cat index: " + catPos);
                            if (catPos != -1) {
                                categoryList.setSelection(catPos);
                            }

                            Channel ch = channelItems.get(chId);
                            if (ch != null) {
                                channelList.setSelection(chId);
                                // Expanding before playChannel sets voutWidth and voutHeight to
                                // the screen size, so the asynchronous startVlcPlayback opens the
                                // player at full size.
                                expandVideoView();
                                playChannel(ch);
                                return;
                            }
                            Log.d("TvBoxExoTvPlayerAct", "Fresh Load: 1");
                        } else {
                            Log.d("TvBoxExoTvPlayerAct", "Fresh Load: 2");
                        }
                    } else {
                        Log.d("TvBoxExoTvPlayerAct", "Fresh Load: 3");
                    }
                } else {
                    Log.d("TvBoxExoTvPlayerAct", "Fresh Load: 4");
                }
            } else {
                Log.d("TvBoxExoTvPlayerAct", "Fresh Load: 5");
            }
            // Reached by every branch that did not return after starting playback, including an
            // unknown category or a channel name not found.
            loadDefaultCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Guide fetch for the playing channel on API 26 and later. It resets the current and next
     * fields, sends a GET, and in the response keeps JSON entries 0 and 1 as the current and next
     * programmes, fills the fullscreen and panel texts and updates both progress bars.
     * playingSampleRunnable and epgPollRunnable choose it when the API level allows.
     */
    public final void fetchEpgDetailed(final String epgUrl, final Channel targetChannel) {
        try {
            // The lock covers the reset of the shared fields and the queueing. The response
            // listener runs later on the main thread, outside this lock.
            synchronized (this) {
                epgCalendar = Calendar.getInstance();
                nowCalendar = Calendar.getInstance();
                currentDateText = dateFormat.format(nowCalendar.getTime());
                timeFormat.format(nowCalendar.getTime());
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(this);
                }
                // Cleared before the request so that, if the response has no usable entries, the
                // views below are emptied instead of showing the previous channel's programme.
                currentProgramLabel = null;
                currentProgramDesc = null;
                nowTitleText = null;
                epgRequest = null;
                nextTitleText = null;
                nextSummaryText = null;
                currentProgramTitle = "";
                StringRequest request = new StringRequest(Request.Method.GET, epgUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The zoned parser needs serverZone, localZone and the formatters,
                            // which exist only from API 26. On a lower API level the response is
                            // read but ignored.
                            if (Build.VERSION.SDK_INT >= 26) {
                                JSONObject obj = new JSONObject(response);
                                JSONArray listings = obj.getJSONArray("epg_listings");
                                epgEntries.clear();
                                int i = 0;
                                while (i < listings.length()) {
                                    // Entries that parse to null are skipped, but i still counts
                                    // JSON positions. If entry 0 is null and entry 1 parses, only
                                    // a next programme is filled and the current texts are
                                    // cleared.
                                    Program program = Program.parseProgramZoned(listings.getJSONObject(i), serverZone, localZone, epgCalendar, timeFormatter, currentDateText, dateFormatter);
                                    if (program != null) {
                                        // Only JSON positions 0 and 1 are used. Here the check
                                        // runs after parsing, so entry 2 is parsed before the loop
                                        // stops.
                                        if (i > 1) {
                                            break;
                                        }

                                        epgEntries.add(program);
                                        if (i == 0) {
                                            // Gives, for example, "20:00 - 21:00     News", with
                                            // the time range and title separated by five spaces,
                                            // for the panel title view.
                                            currentProgramLabel = program.startTime + " - " + program.endTime + "     " + program.title;
                                            currentProgramDesc = program.description;
                                            nowTitleText = program.title;
                                            epgRequest = program.startTime + " - " + program.endTime;
                                            // Sets progressBar and progressBar2 from the current
                                            // programme's start, end and the clock.
                                            updateProgressFromEpg(program);
                                        }

                                        if (i == 1) {
                                            nextTitleText = program.title;
                                            nextSummaryText = program.startTime + " - " + program.endTime;
                                        }
                                    }
                                    i++;
                                }

                                if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
                                    epgAdapterTv.notifyDataSetChanged();
                                }else{
                                    epgAdapter.notifyDataSetChanged();
                                }

                                shortEpgList.invalidate();

                                // Without a current programme the fullscreen texts are cleared and
                                // both bars reset to 0. currentProgramTitle becomes null in that
                                // case.
                                if (channelProgramView != null && currentProgramTimeView != null && nowTitleText != null && epgRequest != null) {
                                    channelProgramView.setText(nowTitleText);
                                    currentProgramTimeView.setText(epgRequest);
                                    currentProgramTitle = nowTitleText;
                                } else {
                                    currentProgramTitle = nowTitleText;
                                    channelProgramView.setText("");
                                    currentProgramTimeView.setText("");
                                    if (progressBar != null) {
                                        progressBar.setProgress(0);
                                    }
                                    if (progressBar2 != null) {
                                        progressBar2.setProgress(0);
                                    }
                                }

                                if (nextProgramView != null && nextProgramTimeView != null && nextTitleText != null && nextSummaryText != null) {
                                    nextProgramView.setText(nextTitleText);
                                    nextProgramTimeView.setText(nextSummaryText);
                                } else {
                                    nextProgramView.setText("");
                                    nextProgramTimeView.setText("");
                                }

                                if (programTitleView != null && currentProgramLabel != null) {
                                    programTitleView.setText(currentProgramLabel);
                                } else {
                                    programTitleView.setText("");
                                }

                                if (programDescView != null && currentProgramDesc != null) {
                                    programDescView.setText(currentProgramDesc);
                                } else {
                                    programDescView.setText("");
                                }

                                try {
                                    if (targetChannel != null && channelAdapter != null) {
                                        // Writes the current title into the channel's epgChannelId
                                        // field, or null when there is none, and redraws the
                                        // channel list.
                                        targetChannel.epgChannelId = currentProgramTitle;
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
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }
                });
                // 4 second timeout, zero retries and a backoff multiplier of 1, so a slow guide
                // server fails fast.
                request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
                // Guide data changes with the clock, so Volley's response cache is bypassed.
                request.setShouldCache(false);
                requestQueue.add(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guide fetch for the highlighted channel while browsing on API 26 and later. Only JSON entry
     * 0 drives the panel label, the description, progressBar and the channel's position and title.
     * An empty listing clears them all.
     */
    public final void fetchEpgShort(final String epgUrl, final Channel targetChannel) {
        try {
            synchronized (this) {
                epgCalendar = Calendar.getInstance();
                nowCalendar = Calendar.getInstance();
                currentDateText = dateFormat.format(nowCalendar.getTime());
                timeFormat.format(nowCalendar.getTime());
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(this);
                }
                // Only the short-panel fields are reset here. The fullscreen fields that
                // fetchEpgDetailed uses keep describing the playing channel.
                shortProgramLabel = null;
                shortProgramDesc = null;
                currentProgramTitle = "";
                StringRequest request = new StringRequest(Request.Method.GET, epgUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (Build.VERSION.SDK_INT >= 26) {
                                JSONObject obj = new JSONObject(response);
                                JSONArray listings = obj.getJSONArray("epg_listings");
                                epgEntries.clear();

                                // An empty array means the channel has no guide. The panel is
                                // emptied and the channel's stored title set to "".
                                if (listings.length() == 0) {
                                    currentProgramTitle = "";
                                    programTitleView.setText("");
                                    if (progressBar != null) {
                                        progressBar.setProgress(0);
                                    }
                                    programDescView.setText("");
                                    if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
                                        epgAdapterTv.notifyDataSetChanged();
                                    }else{
                                        epgAdapter.notifyDataSetChanged();
                                    }
                                    shortEpgList.invalidate();

                                    // Runs without a null check, so a null targetChannel throws
                                    // here. The outer catch stops the handling at this point.
                                    targetChannel.epgChannelId = "";
                                    channelAdapter.notifyDataSetChanged();

                                } else {
                                    int i = 0;
                                    while (i < listings.length()) {
                                        // The check runs before parsing, so at most JSON entries 0
                                        // and 1 are parsed.
                                        if (i > 1) {
                                            break;
                                        }
                                        Program evt = Program.parseProgramZoned(listings.getJSONObject(i), serverZone, localZone, epgCalendar, timeFormatter, currentDateText, dateFormatter);
                                        if (evt != null) {
                                            epgEntries.add(evt);
                                            if (i == 0) {
                                                shortProgramLabel = evt.startTime + " - " + evt.endTime + "     " + evt.title;
                                                shortProgramDesc = evt.description;
                                                currentProgramTitle = evt.title;
                                                // Moves progressBar and stores the percentage in the
                                                // channel's position field, without touching
                                                // progressBar2 or the fullscreen texts.
                                                updateSeekFromEpg(evt, targetChannel);
                                            }
                                        }
                                        i++;
                                    }

                                    if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
                                        epgAdapterTv.notifyDataSetChanged();
                                    }else{
                                        epgAdapter.notifyDataSetChanged();
                                    }
                                    shortEpgList.invalidate();
                                    if (programTitleView != null && shortProgramLabel != null) {
                                        programTitleView.setText(shortProgramLabel);
                                    } else {
                                        // If entry 0 did not parse, the title stored on the
                                        // channel is reset to "" and the bar to 0.
                                        currentProgramTitle = "";
                                        programTitleView.setText("");
                                        if (progressBar != null) {
                                            progressBar.setProgress(0);
                                        }
                                    }

                                    if (programDescView != null && shortProgramDesc != null) {
                                        programDescView.setText(shortProgramDesc);
                                    } else {
                                        programDescView.setText("");
                                    }

                                    try {
                                        if (targetChannel != null && channelAdapter != null) {
                                            targetChannel.epgChannelId = currentProgramTitle;
                                            channelAdapter.notifyDataSetChanged();
                                            Log.d("TvBoxExoTvPlayerAct", "onResponse: " + targetChannel.name + " " + currentProgramTitle);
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
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }
                });
                request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
                request.setShouldCache(false);
                requestQueue.add(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as fetchEpgDetailed, but with no API level gate. It uses Program.parseProgram with
     * epgTimeParser, so it works without the java.time fields; the playing-channel callers use it
     * below API 26.
     */
    public final void fetchEpgLegacy(final String epgUrl, final Channel targetChannel) {
        try {
            synchronized (this) {
                epgCalendar = Calendar.getInstance();
                nowCalendar = Calendar.getInstance();
                currentDateText = dateFormat.format(nowCalendar.getTime());
                timeFormat.format(nowCalendar.getTime());
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(this);
                }
                currentProgramLabel = null;
                currentProgramDesc = null;
                nowTitleText = null;
                epgRequest = null;
                nextTitleText = null;
                nextSummaryText = null;
                currentProgramTitle = "";
                StringRequest request = new StringRequest(Request.Method.GET, epgUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray listings = obj.getJSONArray("epg_listings");
                            epgEntries.clear();
                            int i = 0;
                            while (i < listings.length()) {
                                // Parses with the HH:mm SimpleDateFormat instead of the zone
                                // conversion of the API 26 path.
                                Program program = Program.parseProgram(listings.getJSONObject(i), epgTimeParser);
                                if (program != null) {
                                    if (i > 1) {
                                        break;
                                    }

                                    epgEntries.add(program);
                                    if (i == 0) {
                                        currentProgramLabel = program.startTime + " - " + program.endTime + "     " + program.title;
                                        currentProgramDesc = program.description;
                                        nowTitleText = program.title;
                                        epgRequest = program.startTime + " - " + program.endTime;
                                        updateProgressFromEpg(program);
                                    }

                                    if (i == 1) {
                                        nextTitleText = program.title;
                                        nextSummaryText = program.startTime + " - " + program.endTime;
                                    }
                                }
                                i++;
                            }

                            if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
                                epgAdapterTv.notifyDataSetChanged();
                            }else{
                                epgAdapter.notifyDataSetChanged();
                            }
                            shortEpgList.invalidate();

                            if (channelProgramView != null && currentProgramTimeView != null && nowTitleText != null && epgRequest != null) {
                                channelProgramView.setText(nowTitleText);
                                currentProgramTimeView.setText(epgRequest);
                                currentProgramTitle = nowTitleText;
                            } else {
                                currentProgramTitle = nowTitleText;
                                channelProgramView.setText("");
                                currentProgramTimeView.setText("");
                                if (progressBar != null) {
                                    progressBar.setProgress(0);
                                }
                                if (progressBar2 != null) {
                                    progressBar2.setProgress(0);
                                }
                            }

                            if (nextProgramView != null && nextProgramTimeView != null && nextTitleText != null && nextSummaryText != null) {
                                nextProgramView.setText(nextTitleText);
                                nextProgramTimeView.setText(nextSummaryText);
                            } else {
                                nextProgramView.setText("");
                                nextProgramTimeView.setText("");
                            }

                            if (programTitleView != null && currentProgramLabel != null) {
                                programTitleView.setText(currentProgramLabel);
                            } else {
                                programTitleView.setText("");
                            }

                            if (programDescView != null && currentProgramDesc != null) {
                                programDescView.setText(currentProgramDesc);
                            } else {
                                programDescView.setText("");
                            }

                            try {
                                if (targetChannel != null && channelAdapter != null) {
                                    targetChannel.epgChannelId = currentProgramTitle;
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
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }
                });
                request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
                request.setShouldCache(false);
                requestQueue.add(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Browse-time counterpart of fetchEpgShort for API levels below 26. It uses the same
     * entry-0-only handling and the same empty-list reset, but the legacy parser.
     */
    public final void fetchEpgCompact(final String epgUrl, final Channel targetChannel) {
        try {
            synchronized (this) {
                epgCalendar = Calendar.getInstance();
                nowCalendar = Calendar.getInstance();
                currentDateText = dateFormat.format(nowCalendar.getTime());
                timeFormat.format(nowCalendar.getTime());
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(this);
                }
                shortProgramLabel = null;
                shortProgramDesc = null;
                currentProgramTitle = "";
                StringRequest request = new StringRequest(Request.Method.GET, epgUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray listings = obj.getJSONArray("epg_listings");
                            epgEntries.clear();

                            if (listings.length() == 0) {
                                currentProgramTitle = "";
                                programTitleView.setText("");
                                if (progressBar != null) {
                                    progressBar.setProgress(0);
                                }
                                programDescView.setText("");
                                if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
                                    epgAdapterTv.notifyDataSetChanged();
                                }else{
                                    epgAdapter.notifyDataSetChanged();
                                }
                                shortEpgList.invalidate();

                                targetChannel.epgChannelId = "";
                                channelAdapter.notifyDataSetChanged();

                            } else {

                                int i = 0;
                                while (i < listings.length()) {
                                    if (i > 1) {
                                        break;
                                    }
                                    // As in fetchEpgShort, the index check comes before parsing,
                                    // so positions beyond 1 are never parsed.
                                    Program evt = Program.parseProgram(listings.getJSONObject(i), epgTimeParser);
                                    if (evt != null) {
                                        epgEntries.add(evt);
                                        if (i == 0) {
                                            shortProgramLabel = evt.startTime + " - " + evt.endTime + "     " + evt.title;
                                            shortProgramDesc = evt.description;
                                            currentProgramTitle = evt.title;
                                            updateSeekFromEpg(evt, targetChannel);
                                        }
                                    }
                                    i++;
                                }

                                if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
                                    epgAdapterTv.notifyDataSetChanged();
                                }else{
                                    epgAdapter.notifyDataSetChanged();
                                }

                                shortEpgList.invalidate();
                                if (programTitleView != null && shortProgramLabel != null) {
                                    programTitleView.setText(shortProgramLabel);
                                } else {
                                    currentProgramTitle = "";
                                    programTitleView.setText("");
                                    if (progressBar != null) {
                                        progressBar.setProgress(0);
                                    }
                                }

                                if (programDescView != null && shortProgramDesc != null) {
                                    programDescView.setText(shortProgramDesc);
                                } else {
                                    programDescView.setText("");
                                }

                                try {
                                    if (targetChannel != null && channelAdapter != null) {
                                        targetChannel.epgChannelId = currentProgramTitle;
                                        channelAdapter.notifyDataSetChanged();
                                        Log.d("TvBoxExoTvPlayerAct", "onResponse: " + targetChannel.name + " " + currentProgramTitle);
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
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }
                });
                request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
                request.setShouldCache(false);
                requestQueue.add(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the History category from historyStore and plays the saved channel in fullscreen.
     * Any channel that cannot be found leads to loadDefaultCategory.
     */
    public final void restoreHistory(String chName) {
        try {
            isFavouriteCategory = false;
            isHistoryCategory = true;
            channelItems.clear();
            categoryId = "1";
            categoryName = "History";
            categoryNameView.setText("History");
            if (historyStore != null) {
                Vector<String> favCh = historyStore.getLiveChHistory();
                // The stored vector is walked from its last element to its first, so the list
                // shows the entries in reverse of their stored order.
                int i2 = favCh.size() - 1;
                while (i2 >= 0) {
                    String favChId = favCh.get(i2);
                    // Entries are stored as AppConfig2.serverUser followed by the channel name.
                    // Only entries with the current server prefix whose stripped name is still in
                    // Channel.channelsByName are shown, so an entry "<prefix>News" becomes the
                    // lookup key "News".
                    if (favChId.startsWith(AppConfig2.serverUser) && Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())) != null) {
                        channelItems.add(Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())));
                    }
                    i2--;
                }

                if (channelItems != null && !channelItems.isEmpty()) {
                    channelAdapter = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? new ChannelListAdapter(OVlcTvPlayerActivity.this, R.layout.text_item_androidtv, channelItems) : new ChannelListAdapter(OVlcTvPlayerActivity.this, R.layout.text_item7, channelItems);
                    channelAdapter.notifyDataSetChanged();
                    channelList.setAdapter(channelAdapter);
                    int chId = -1;
                    for (int i = 0; i < channelItems.size(); i++) {
                        if (channelItems.get(i).name.equals(chName)) {
                            chId = i;
                            break;
                        }
                    }

                    if (chId != -1) {
                        channelIndex = chId;
                        // History is always row 1 of the category list.
                        categoryList.setSelection(1);
                        Channel ch = channelItems.get(chId);
                        if (ch != null) {
                            channelList.setSelection(chId);
                            expandVideoView();
                            // Playback starts before the counter text is updated. Both branches of
                            // the try return, so the default fallback is not reached.
                            playChannel(ch);
                            try {
                                channelPosition = chId + 1;
                                channelCount = channelItems.size();
                                if (channelCountView != null) {
                                    channelCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        Log.d("TvBoxExoTvPlayerAct", "His Fresh Load: 1");
                    } else {
                        Log.d("TvBoxExoTvPlayerAct", "His Fresh Load: 2");
                    }
                } else {
                    Log.d("TvBoxExoTvPlayerAct", "His Fresh Load: 2");
                }

            } else {
                Log.d("TvBoxExoTvPlayerAct", "His Fresh Load: 5");
            }

            // Reached when the history store is missing or empty, or when the saved channel is no
            // longer in it.
            loadDefaultCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the visible channels with every channel in MediaLists.channelGroups whose name
     * contains the search text, ignoring case. An empty search leaves the current list unchanged,
     * and an exception leaves it in whatever state it reached.
     */
    public final void filterChannels(String searchContent) {
        try {
            if (searchContent.length() != 0) {
                channelItems.clear();
                // Each element of channelGroups is cast to Channel, so the collection is expected
                // to hold channels.
                Iterator it = MediaLists.channelGroups.iterator();
                while (it.hasNext()) {
                    Channel chItem = (Channel) it.next();
                    if (chItem.name.toLowerCase().contains(searchContent.toLowerCase())) {
                        channelItems.add(chItem);
                    }
                }
                channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds MediaLists.channelNames from the favourites store, keeping only entries with the
     * current server prefix that still resolve to a known channel. Passing "yes" also redraws the
     * channel list.
     */
    public final void refreshFavouriteList(String status) {
        try {
            if (favouritesStore != null) {
                MediaLists.channelNames.clear();
                Log.d("TvBoxExoTvPlayerAct", "updateFavouriteChNameList: clear...");
                Iterator it = favouritesStore.getFavourites().iterator();
                while (true) {
                    if (it.hasNext()) {
                        String favChId = (String) it.next();
                        try {
                            if (favChId.startsWith(AppConfig2.serverUser) && Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())) != null) {
                                MediaLists.channelNames.add(Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())).name);
                                Log.d("TvBoxExoTvPlayerAct", "updateFavouriteChNameList: please...");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
            }
            // onCreate passes "no" because channelAdapter does not exist yet at that point. The
            // dialog passes "yes" after a change.
            if (status.equalsIgnoreCase("yes")) {
                Log.d("TvBoxExoTvPlayerAct", "updateFavouriteChIdsList: called... " + MediaLists.channelNames.size());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the screen, and the order matters: the views and stores must exist, and username,
     * password and the formatters must be set, before restoreLastChannel at the end can start
     * playback and guide fetches.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        TextView secForwardView;

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("TvBoxExoTvPlayerAct", "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        // "uimode" is the value of Context.UI_MODE_SERVICE. The manager and the screen density
        // decide TV versus phone or tablet layouts throughout the class.
        uiModeManager = (UiModeManager) getSystemService("uimode");

        setContentView(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi) ? R.layout.activity_ovlc_tv_player_tv : R.layout.activity_ovlc_tv_player);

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
            // Loads the background drawable through Glide. While loading, on failure, or if the
            // call throws, the top layout gets a plain settings-background color instead.
            Glide.with(this).load(Integer.valueOf(R.drawable.live_tv_back)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object res, Transition transition) {
                    Drawable drawable = (Drawable) res;
                    topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(OVlcTvPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(OVlcTvPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable drawable) {

                }
            });
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(OVlcTvPlayerActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("TvBoxExoTvPlayerAct", "metrics density: " + metrics.density);

        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Heights and widths close to 1080p or 720p are snapped to the exact values: a reported
        // height of 1200 becomes 1080, and a width of 1280 stays 1280.
        screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        Log.d("TvBoxExoTvPlayerAct", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        Log.d("TvBoxExoTvPlayerAct", "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        // The adapter is chosen with the density from a second metrics read, which matches
        // displayMetrics since both come from the same display.
        shortEpgList = (ListView) findViewById(R.id.short_epg);
        if(HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)){
            epgAdapterTv = new ShortEpgTvAdapter(epgEntries,this);
            shortEpgList.setAdapter(epgAdapterTv);
        }else{
            epgAdapter = new ShortEpgAdapter(epgEntries,this);
            shortEpgList.setAdapter(epgAdapter);
        }
        // The short guide list is display only. Keeping it unfocusable leaves the D-pad in the
        // channel list.
        shortEpgList.setFocusable(false);

        playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);

        epgSampleImage = (ImageView) findViewById(R.id.epg_sample_img);

        try {
            searchButton = (Button) findViewById(R.id.search_button);
            // The search button starts invisible, and a runnable is posted to run 1.3 seconds
            // later. Its click and key handling live in the listener classes.
            searchButton.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new VlcTvShowViewRunnable(OVlcTvPlayerActivity.this), 1300);
            searchButton.setOnClickListener(new VlcTvClickListener(OVlcTvPlayerActivity.this));
            searchButton.setOnKeyListener(new VlcTvKeyListener(OVlcTvPlayerActivity.this));

        } catch (Exception e) {
            e.printStackTrace();
        }

        programTitleView = (TextView) findViewById(R.id.viewing_channel_program);
        programDescView = (TextView) findViewById(R.id.viewing_channel_desc);
        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelCountView = (TextView) findViewById(R.id.channels_count);
        channelInfoLayout = (View) findViewById(R.id.channel_info_layout);
        channelLogoView = (ImageView) findViewById(R.id.channel_full_logo);
        channelNameView = (TextView) findViewById(R.id.channel_full_name);
        channelProgramView = (TextView) findViewById(R.id.channel_full_program);
        categoryNameView = (TextView) findViewById(R.id.channels_category);
        currentProgramTimeView = (TextView) findViewById(R.id.current_program_date_time);
        nextProgramView = (TextView) findViewById(R.id.channel_next_full_program);
        nextProgramTimeView = (TextView) findViewById(R.id.next_program_date_time);
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        // Both bars use 0 to 100, matching the values the progress methods compute.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);
        progressCalculator = new TimeFormatter();
        secForwardView = (TextView) findViewById(R.id.sec_forward);
        seekLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        // The seek controls stay hidden; live channels are not seeked here.
        seekLayout.setVisibility(View.GONE);

        try {
            suppressSelect = false;
            pendingReload = false;
            username = AppConfig2.portalKey;
            password = AppConfig2.deviceId;
            isFavouriteCategory = false;
            categoryFirstSelect = false;

            // Only the first activity instance creates the favourites store; later ones reuse the
            // static field.
            if (favouritesStore == null) {
                favouritesStore = new FavouritesDb(OVlcTvPlayerActivity.this);
            }

            historyStore = new HistoryDb(this);
            epgRepository = new RecentChannelStore(this);
            // Fills the favourite-name list without touching the list view, because the channel
            // adapter has not been created yet.
            refreshFavouriteList("no");
            // Sets the windowed video size before any player can start, so startVlcPlayback has a
            // size to pass to the output.
            computeVideoSize();
            surfaceView = (SurfaceView) findViewById(R.id.surface);
            surfaceHolder = surfaceView.getHolder();

            surfaceView.clearFocus();
            // The surface only takes focus in fullscreen (expandVideoView), so windowed D-pad
            // navigation stays on the lists.
            surfaceView.setFocusable(false);

            // Tapping the video toggles between windowed and fullscreen.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFullscreen) {
                        expandVideoView();
                    } else {
                        exitFullscreen();
                    }
                }
            });
            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);

            categoryLayout = (RelativeLayout) findViewById(R.id.cat_list_layout);
            sampleImage = (ImageView) findViewById(R.id.sample_img);

            resolutionView = (TextView) findViewById(R.id.channel_resolution);
            videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);
            try {

                clockView = (TextView) findViewById(R.id.vod_date_time);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                clockView.setText(format.format(calendar.getTime()));
                // The clock is set once here, then clockRunnable refreshes it every 20 seconds
                // until the activity is destroyed.
                new Handler().postDelayed(clockRunnable, 20000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The formatters must be ready before restoreLastChannel triggers the first guide
            // fetch. The java.time objects exist only on API 26 and later, matching the zoned
            // fetch paths.
            dateFormat = new SimpleDateFormat(dateFormatPattern);
            timeFormat = new SimpleDateFormat(timeFormatPattern);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serverZone = ZoneId.of(AppConfig2.timeZone);
                localZone = ZoneId.of(TimeZone.getDefault().getID());
                timeFormatter = DateTimeFormatter.ofPattern(timeFormatPattern);
                dateFormatter = DateTimeFormatter.ofPattern(dateFormatPattern);
                Log.d("TvBoxExoTvPlayerAct", "onCreate: " + AppConfig2.timeZone + " " + serverZone + " " + localZone);
            }
            // Right or left on the category list moves focus to the first channel and slides the
            // category panel away. It returns false, so the list still handles the key normally.
            categoryList.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        //code for arrow right
                        try {

                            // The search button is made unfocusable for 500 ms, so the right press
                            // that leaves the category list cannot put focus on it.
                            searchButton.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    searchButton.setFocusable(true);
                                }
                            }, 500);

                            channelList.setSelection(0);
                            channelList.requestFocus();
                            categoryLayout.setVisibility(View.GONE);
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                            categoryLayout.startAnimation(animation);

                        } catch (Exception e3222) {
                            e3222.printStackTrace();
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            categoryLayout.setVisibility(View.GONE);
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                            categoryLayout.startAnimation(animation);


                        } catch (Exception e122) {
                            e122.printStackTrace();
                        }
                    }
                    return false;
                }
            });

            // Left toggles the category panel unless the video is fullscreen. Up and down start
            // the browse guide debounce for the channel the highlight lands on.
            channelList.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            if (isFullscreen) {
                                return false;
                            }

                            if (categoryLayout.getVisibility() == View.VISIBLE) {
                                categoryLayout.setVisibility(View.GONE);
                                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                                categoryLayout.startAnimation(animation);

                            } else {
                                categoryLayout.setVisibility(View.VISIBLE);
                                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                                categoryLayout.startAnimation(animation);
                                categoryList.requestFocus();
                                return false;
                            }

                        } catch (Exception e3222) {
                            e3222.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            // The key direction is recorded for epgLoadRunnable. If the debounce
                            // is already running only the time stamp moves, otherwise a check is
                            // posted for 100 ms later. The fetch happens once 700 ms pass without
                            // another press.
                            pendingKeyTag = keyDownTag;
                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                lastEpgKeyTime = SystemClock.uptimeMillis();
                            } else {
                                epgSampleHidden = false;
                                new Handler().postDelayed(epgLoadRunnable, 100);
                                lastEpgKeyTime = SystemClock.uptimeMillis();
                                epgSampleImage.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e122) {
                            e122.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            pendingKeyTag = keyUpTag;
                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                lastEpgKeyTime = SystemClock.uptimeMillis();
                            } else {
                                epgSampleHidden = false;
                                new Handler().postDelayed(epgLoadRunnable, 100);
                                lastEpgKeyTime = SystemClock.uptimeMillis();
                                epgSampleImage.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e122) {
                            e122.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // Both category adapters take the same group-name list, whose first two rows are
            // Favourite and History.
            if(HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)){
                categoryList.setAdapter(new CategoryTvAdapter(this, MediaLists.getFavoriteGroupNames()));
            }else{
                categoryList.setAdapter(new CategoryCardAdapter(this, MediaLists.getFavoriteGroupNames()));
            }


            // The programme progress poll starts 3 seconds after creation and then reposts itself
            // every 8 seconds.
            new Handler().postDelayed(epgPollRunnable, 3000);

            // Every highlight change updates the category title. After the first callback a change
            // also starts the 500 ms category debounce, so scrolling through categories reloads
            // channels only once the user stops.
            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        Log.d("TvBoxExoTvPlayerAct", "onItemSelected: catlist...");
                        TextView cat = (TextView) view.findViewById(R.id.cat_name);
                        if (cat != null) {
                            if (categoryNameView != null) {
                                String str = cat.getText().toString();
                                categoryNameView.setText("" + str);
                            }
                        }

                        if (categoryFirstSelect) {
                            categoryPosition = i;
                            if (sampleImage.getVisibility() == View.VISIBLE) {
                                lastCategoryKeyTime = SystemClock.uptimeMillis();
                            } else {
                                categorySampleHidden = false;
                                new Handler().postDelayed(categoryRunnable, 100);
                                lastCategoryKeyTime = SystemClock.uptimeMillis();
                                sampleImage.setVisibility(View.VISIBLE);
                            }
                        }

                        categoryFirstSelect = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }


            });

            // A tap while fullscreen only leaves fullscreen, and a tap right after a long press is
            // ignored. Tapping the channel that is already current expands or resumes it instead
            // of restarting the stream.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    try {
                        if (isFullscreen) {
                            exitFullscreen();
                            return;
                        }

                        if (longPressLock) {
                            return;
                        }

                        Channel ch = channelItems.get(position);

                        // The check reads as (same number and the current name contains the tapped
                        // name, ignoring case) or (same name, ignoring case). Two channels named
                        // "News" and "News HD" with the same number therefore count as the same
                        // channel.
                        if (ch != null && currentChannel != null && (currentChannel.number != null && currentChannel.number.equalsIgnoreCase(ch.number) && currentChannel.name.toLowerCase().contains(ch.name.toLowerCase())
                                || currentChannel.name.equalsIgnoreCase(ch.name))) {
                            if (mediaPlayer == null) {
                                playChannel(ch);
                            } else if (mediaPlayer.isPlaying()) {
                                expandVideoView();
                            }else {
                                mediaPlayer.play();
                            }
                            return;
                        }

                        Log.d("Jorin", "ijkVideoView Starts ");

                        // channelIndex is updated only for a new channel, so playNext and
                        // playPrevious continue from the tapped row.
                        channelIndex = position;
                        Channel channel = channelItems.get(position);
                        playChannel(channel);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // The highlight updates selectedChannel, the "(position / count)" counter and the name
            // under the preview, without starting playback.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        Channel chl = channelItems.get(i);
                        selectedChannel = chl;
                        try {
                            channelPosition = i + 1;
                            if (channelCountView != null) {
                                channelCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Channel ch = selectedChannel;
                        String channelName = chl.name;
                        viewingChannelText.setText(channelName);
                    } catch (Exception e22) {
                        e22.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // A long press opens a favourites or history dialog for the channel. Categories whose
            // names contain the listed adult words are refused with a toast. It returns false, and
            // the lock set first keeps the item click listener from playing the channel.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {

                    longPressLock = true;

                    // Most of these checks are case-sensitive substring matches for the listed
                    // spellings. Only the last two compare whole names ignoring case.
                    if (categoryName.contains("adults") || categoryName.contains("adult") || categoryName.contains("ADULT") || categoryName.contains("ADULTS") || categoryName.contains("xxx") || categoryName.contains("XXX") || categoryName.contains("porn") || categoryName.contains("PORN") || categoryName.contains("18+") || categoryName.equalsIgnoreCase("FOR ADULTS") || categoryName.equalsIgnoreCase("ADULTS")) {
                        Toast.makeText(OVlcTvPlayerActivity.this, getResources().getString(R.string.cannot_add_to_fav), Toast.LENGTH_SHORT).show();
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                longPressLock = false;
                            }
                        };
                        // The lock is released after 800 ms, long enough for any click from the
                        // same press to arrive and be ignored.
                        handler.postDelayed(r, 800);
                        return true;
                    }

                    final Channel chl = channelItems.get(position);
                    if (chl != null) {
                        selectedChannelName = chl.name;
                        final Dialog dialog = new Dialog(OVlcTvPlayerActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogView);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView favText = (TextView) dialogView.findViewById(R.id.fav_text);
                        Button yesBt = (Button) dialogView.findViewById(R.id.dialog_okay);
                        Button cancelBt = (Button) dialogView.findViewById(R.id.dialog_cancel);
                        // In History the dialog removes the channel from history and rebuilds the
                        // list from the store in the same reversed order used elsewhere.
                        if (isHistoryCategory) {
                            yesBt.setText(getResources().getString(R.string.remove));
                            favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_recents));
                            dialog.setCancelable(false);
                            yesBt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        historyStore.removeLiveChHistory(AppConfig2.serverUser + selectedChannelName);
                                        channelItems.clear();
                                        Vector<String> favCh = historyStore.getLiveChHistory();
                                        for (int i = favCh.size() - 1; i >= 0; i--) {
                                            String favChId = favCh.get(i);
                                            if (favChId.startsWith(AppConfig2.serverUser)) {
                                                if (Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())) != null) {
                                                    channelItems.add(Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())));
                                                }
                                            }

                                        }


                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        channelList.setSelection(0);

                                        try {
                                            channelPosition = 1;
                                            channelCount = channelItems.size();
                                            if (channelCountView != null) {
                                                // This counter text has no parentheses, unlike the
                                                // "(position / count)" form used everywhere else.
                                                channelCountView.setText(channelPosition + " / " + channelCount);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                        longPressLock = false;


                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelBt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressLock = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (isFavouriteCategory) {
                            yesBt.setText(getResources().getString(R.string.remove));
                            favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            yesBt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        favouritesStore.removeFavourite(AppConfig2.serverUser + selectedChannelName);
                                        channelItems.clear();
                                        MediaLists.channelNames.clear();

                                        for (String favChId : favouritesStore.getFavourites()) {
                                            if (favChId.startsWith(AppConfig2.serverUser)) {
                                                if (Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())) != null) {
                                                    channelItems.add(Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())));
                                                    MediaLists.channelNames.add(Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())).name);
                                                }
                                            }
                                        }

                                        Log.d("TvBoxExoTvPlayerAct", "onClick: " + channelItems.size());
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        categoryList.clearFocus();
                                        Toast toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG);
                                        toast.show();
                                        longPressLock = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelBt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressLock = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // The button label reflects the current membership. The click handler
                            // checks membership again, so it toggles based on the store's state at
                            // click time.
                            boolean channelFav = favouritesStore.getFavourites().contains(AppConfig2.serverUser + selectedChannelName);
                            if (channelFav) {
                                yesBt.setText(getResources().getString(R.string.remove));
                                favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_favourites));
                            } else {
                                yesBt.setText(getResources().getString(R.string.add));
                                favText.setText(getResources().getString(R.string.do_you_want_to_add_channel) + selectedChannelName + getResources().getString(R.string.to_favourite));
                            }

                            dialog.setCancelable(false);
                            yesBt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        boolean channelFav = favouritesStore.getFavourites().contains(AppConfig2.serverUser + selectedChannelName);
                                        Toast toast;
                                        if (channelFav) {
                                            favouritesStore.removeFavourite(AppConfig2.serverUser + selectedChannelName);
                                            toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG);
                                        } else {
                                            Log.d("Jorin", "channel is added to Db " + AppConfig2.serverUser.length() + " " + AppConfig2.serverUser + selectedChannelName);
                                            favouritesStore.addFavourite(AppConfig2.serverUser + selectedChannelName);
                                            toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG);
                                        }
                                        toast.show();
                                        // Refreshes the favourite-name list and redraws the
                                        // channel list.
                                        refreshFavouriteList("yes");
                                        longPressLock = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelBt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressLock = false;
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
                    return false;
                }
            });

            // A tap loads the category straight away, with the same row mapping as
            // categoryRunnable. Taps are ignored in fullscreen. An adult-named group clears the
            // list and shows the PIN dialog, which fills it only on a correct PIN.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    try {
                        if (isFullscreen) {
                            return;
                        }
                        categoryPosition = position;
                        categoryChanged = true;
                        channelItems.clear();

                        if (position == 0) {
                            categoryId = "0";
                            categoryName = "Favourite";
                            MediaLists.channelNames.clear();
                            isFavouriteCategory = true;
                            isHistoryCategory = false;
                            for (String favChId : favouritesStore.getFavourites()) {
                                try {
                                    if (favChId.startsWith(AppConfig2.serverUser) && Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())) != null) {
                                        channelItems.add(Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())));
                                        MediaLists.channelNames.add(Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())).name);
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
                            isFavouriteCategory = false;
                            isHistoryCategory = true;
                            Vector<String> favCh = historyStore.getLiveChHistory();
                            for (int i = favCh.size() - 1; i >= 0; i--) {
                                String favChId = favCh.get(i);
                                if (favChId.startsWith(AppConfig2.serverUser)) {
                                    if (Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())) != null) {
                                        channelItems.add(Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())));
                                    }
                                }

                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            isFavouriteCategory = false;
                            isHistoryCategory = false;
                            Log.d("TvBoxExoTvPlayerAct", "run: else called...");
                            // Rows from 2 onward map to favoriteGroups, so row 2 is group index 0.
                            Category category = MediaLists.favoriteGroups.get(position - 2);
                            categoryId = category.categoryId;
                            categoryName = category.categoryName;
                            if (categoryName.toLowerCase().contains("adults") || category.categoryName.toLowerCase().contains("adult") || category.categoryName.toLowerCase().contains("top xxx")) {
                                showPinDialog(category);
                            } else {
                                channelItems.addAll(category.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }

                        try {
                            if (!channelItems.isEmpty()) {
                                selectedChannel = channelItems.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            channelCount = channelItems.size();
                            if (channelCountView != null) {
                                // The counter keeps the old channelPosition and shows only the new
                                // count, since the selection listener updates the position when
                                // the highlight moves.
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

            // Runs last, once every view, adapter source and listener above exists.
            restoreLastChannel();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Makes the surface and its container fill the parent and gives the surface focus. It takes
     * the lists out of D-pad navigation, sends the snapped screen size to the video output, and
     * shows the info overlay with its 5 second hide timer.
     */
    public void expandVideoView() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams videoViewParam = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        videoViewParam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoViewParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoViewParam.alignWithParent = true;
        videoViewParam.leftMargin = 0;
        videoViewParam.topMargin = 0;
        videoViewParam.rightMargin = 0;
        surfaceView.setLayoutParams(videoViewParam);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        RelativeLayout.LayoutParams videoViewLayoutParam = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        videoViewLayoutParam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoViewLayoutParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoViewLayoutParam.alignWithParent = true;
        videoViewLayoutParam.leftMargin = 0;
        videoViewLayoutParam.topMargin = 0;
        videoViewLayoutParam.rightMargin = 0;
        videoViewLayout.setLayoutParams(videoViewLayoutParam);

        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        isFullscreen = true;


        try {
            // The screen size from onCreate becomes the output size. A player created later by
            // startVlcPlayback also reads these fields.
            voutWidth = screenWidth;
            voutHeight = screenHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mediaPlayer != null) {
            IVLCVout vout = mediaPlayer.getVLCVout();
            if (vout != null) {
                vout.setWindowSize(voutWidth, voutHeight);
            }
        }

        // If the overlay is already showing, only its timer restarts. Otherwise a hide check is
        // posted once a second until 5 seconds pass without activity.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoTouchTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(infoHideRunnable, 1000);
            lastInfoTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        applyImmersiveMode();
    }

    /**
     * Picks a default category, highlights it, and autoplay the first channel.
     * Also invoked whenever a stored state fails to resolve so we fall back
     * to something watchable.
     */
    public final void loadDefaultCategory() {
        // The fallback assumes MediaLists.favoriteGroups is not empty. With no groups, get(0)
        // throws and the catch leaves the screen with the category panel open and no channels.
        try {
            channelItems.clear();
            categoryLayout.setVisibility(View.VISIBLE);
            Animation tvLayoutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            Animation upAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            categoryLayout.startAnimation(upAnim);
            categoryList.requestFocus();

            // Row 2 is the first real group, matching favoriteGroups index 0 below.
            categoryList.setSelection(2);
            Category favCategory = MediaLists.favoriteGroups.get(0);
            channelItems.addAll(favCategory.channels);
            channelCount = favCategory.channels.size();
            categoryId = favCategory.categoryId;
            categoryName = favCategory.categoryName;
            channelAdapter = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? new ChannelListAdapter(OVlcTvPlayerActivity.this, R.layout.text_item_androidtv, channelItems) : new ChannelListAdapter(OVlcTvPlayerActivity.this, R.layout.text_item7, channelItems);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            if (favCategory.channels != null && !favCategory.channels.isEmpty()) {
                channelIndex = 0;
                Channel chl = favCategory.channels.get(0);
                playChannel(chl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists the current channel, resolves its stream URL, and opens it
     * in the embedded VLC player. Also refreshes the EPG panel.
     */
    public void playChannel(Channel ch) {
        // A null channel does nothing except reset autoFullscreen. Otherwise the stream URL is
        // host / username / password / stream id, resolved off the UI thread. The overlay texts,
        // logo and debounced guide fetch are updated at once, while playback starts only when the
        // resolver returns.
        if (ch != null) {
            if (progressBar2 != null) {
                progressBar2.setProgress(0);
            }
            handler.removeCallbacks(refreshRunnable);
            String name = ch.name;

            try {
                // Categories whose lower-cased names contain adult, xxx or porn, or whose names
                // contain 18+, are never saved as the channel to restore.
                if (epgRepository != null && categoryId != null && categoryName != null && name != null) {
                    if (!(categoryName.toLowerCase().contains("adult") || categoryName.toLowerCase().contains("xxx") || categoryName.toLowerCase().contains("porn") || categoryName.contains("18+"))) {
                        epgRepository.saveRecentChannel(categoryId, categoryName, name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String channelId = ch.streamId;
            // Resolve redirects on a background thread before handing the URL to VLC.
            String ch_url = AppConfig2.serverHost + "/" + username + "/" + password + "/" + channelId;
            // Recording the URL before starting the thread lets a slower resolver for an earlier
            // channel see the mismatch and drop its result. With channel A then B requested
            // quickly, only B plays.
            pendingStreamUrl = ch_url;
            // A URL parked during a pause belongs to an older request, so it is discarded.
            deferredStreamUrl = null;
            new Thread(new StreamUrlResolver(this, ch_url)).start();

            Log.d("Jorin", "ijkVideoView Actually Starts ");

            currentChannel = ch;
            try {
                // Starts, or extends, the 700 ms debounce after which playingSampleRunnable
                // fetches the guide for currentChannel. Quick zapping results in a single fetch.
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    lastPlayingKeyTime = SystemClock.uptimeMillis();
                } else {
                    playingSampleHidden = false;
                    new Handler().postDelayed(playingSampleRunnable, 100);
                    lastPlayingKeyTime = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // addToHistory applies its own category filter and skips names it already holds.
                addToHistory(ch.name);
            }catch (Exception e){
                e.printStackTrace();
            }

            channelNameView.setText(ch.number + ". " + ch.name);
            try {
                // Channels without an icon show the placeholder drawable. A null streamIcon throws
                // here and is caught, so the logo is left as it was.
                if (!ch.streamIcon.isEmpty()) {
                    Glide.with(this).load(ch.streamIcon).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelLogoView);
                } else {
                    Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(channelLogoView);
                }

            } catch (Exception e4) {
                e4.printStackTrace();
            }

            if (autoFullscreen) {
                expandVideoView();
            }

            Log.d("Jorin", "at the end of play LiveChannels ");

        }
        autoFullscreen = false;
    }


    /**
     * Rebuilds the Favourite category from the favourites store, in stored order, refreshing
     * MediaLists.channelNames along the way. It plays the saved channel in fullscreen, or falls
     * back to loadDefaultCategory when it cannot be found.
     */
    public final void restoreFavourites(String chName) {
        try {
            isFavouriteCategory = true;
            isHistoryCategory = false;
            channelItems.clear();
            MediaLists.channelNames.clear();
            categoryId = "0";
            categoryName = "Favourite";
            categoryNameView.setText("Favourite");
            if (favouritesStore != null) {
                for (String favChId : favouritesStore.getFavourites()) {
                    try {
                        if (favChId.startsWith(AppConfig2.serverUser) && Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())) != null) {
                            channelItems.add(Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())));
                            MediaLists.channelNames.add(Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())).name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                if (channelItems != null && !channelItems.isEmpty()) {

                    channelAdapter = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? new ChannelListAdapter(OVlcTvPlayerActivity.this, R.layout.text_item_androidtv, channelItems) : new ChannelListAdapter(OVlcTvPlayerActivity.this, R.layout.text_item7, channelItems);
                    channelAdapter.notifyDataSetChanged();
                    channelList.setAdapter(channelAdapter);
                    int chId = -1;
                    for (int i = 0; i < channelItems.size(); i++) {
                        if (channelItems.get(i).name.equals(chName)) {
                            chId = i;
                            break;
                        }
                    }

                    if (chId != -1) {
                        channelIndex = chId;
                        // Favourite is always row 0 of the category list.
                        categoryList.setSelection(0);

                        Channel ch = channelItems.get(chId);
                        if (ch != null) {
                            channelList.setSelection(chId);
                            expandVideoView();
                            playChannel(ch);
                            try {
                                channelPosition = chId + 1;
                                channelCount = channelItems.size();
                                if (channelCountView != null) {
                                    channelCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 1");
                    } else {
                        Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 2");
                    }

                } else {
                    Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 2");
                }
            } else {
                Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 5");
            }


            loadDefaultCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Browse debounce: it runs every 100 ms while no 700 ms quiet period has passed, then hides
     * the indicator and fetches the short guide for the channel under the list highlight. The
     * zoned or compact variant is chosen by API level.
     */
    private final Runnable epgLoadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Example: presses at 1000 and 1400 ms uptime lead to checks at 1500, 1600 and so
                // on. The first check after 2100 ms passes, so a single fetch follows the last
                // press.
                if (SystemClock.uptimeMillis() - lastEpgKeyTime > 700) {
                    epgSampleHidden = true;
                    epgSampleImage.setVisibility(View.GONE);

                    try {
                        // The down branch guards against a position beyond the list, and the up
                        // branch against a negative position. Each direction checks only the bound
                        // it can move towards.
                        if (pendingKeyTag.equals(keyDownTag)) {
                            if (channelList == null) {
                                return;
                            }
                            int channelPos = channelList.getSelectedItemPosition();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (channelItems == null || channelItems.isEmpty()) {
                                    return;
                                }
                                if (channelPos >= channelItems.size()) {
                                    return;
                                }

                                // The request names the get_short_epg action with the channel's
                                // stream id and a limit of 50. Only the first two entries of the
                                // reply are used.
                                String epgUrl = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + channelItems.get(channelPos).streamId + "&limit=50";
                                fetchEpgShort(epgUrl, channelItems.get(channelPos));
                            } else {
                                if (channelItems == null || channelItems.isEmpty()) {
                                    return;
                                }
                                if (channelPos >= channelItems.size()) {
                                    return;
                                }

                                String epgUrl = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + channelItems.get(channelPos).streamId + "&limit=50";
                                fetchEpgCompact(epgUrl, channelItems.get(channelPos));

                            }
                            return;
                        } else {
                            if (channelList == null) {
                                return;
                            }
                            int channelPos = channelList.getSelectedItemPosition();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (channelItems == null || channelItems.isEmpty()) {
                                    return;
                                }
                                if (channelPos < 0) {
                                    return;
                                }

                                String epgUrl = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + channelItems.get(channelPos).streamId + "&limit=50";
                                fetchEpgShort(epgUrl, channelItems.get(channelPos));
                            } else {
                                if (channelItems == null || channelItems.isEmpty()) {
                                    return;
                                }
                                if (channelPos < 0) {
                                    return;
                                }

                                String epgUrl = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + channelItems.get(channelPos).streamId + "&limit=50";
                                fetchEpgCompact(epgUrl, channelItems.get(channelPos));

                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!epgSampleHidden) {
                    // Reposting stops once the flag is set, so at most one chain of checks runs
                    // per burst of key presses.
                    new Handler().postDelayed(epgLoadRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same 700 ms debounce as epgLoadRunnable, but for the playing channel. After a zap settles it
     * fetches the detailed guide, or the legacy one below API 26, so the fullscreen overlay and
     * both bars update.
     */
    private final Runnable playingSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastPlayingKeyTime > 700) {
                    playingSampleHidden = true;
                    playingSampleImage.setVisibility(View.GONE);

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String epgUrl = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            fetchEpgDetailed(epgUrl, currentChannel);
                        } else {
                            String epgUrl = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            fetchEpgLegacy(epgUrl, currentChannel);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (!playingSampleHidden) {
                    new Handler().postDelayed(playingSampleRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Replays the current channel. playChannel removes any pending copy of this runnable from
     * handler before starting.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * Category debounce with a 500 ms quiet period. It mirrors the category click branches, except
     * that a failure returns before selectedChannel and the counter are updated.
     */
    private final Runnable categoryRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastCategoryKeyTime > 500) {
                    categorySampleHidden = true;
                    sampleImage.setVisibility(View.GONE);

                    try {

                        // No category switch happens while fullscreen. The indicator is still
                        // hidden above, so the debounce ends here.
                        if (isFullscreen) {

                            return;
                        }

                        categoryChanged = true;
                        channelItems.clear();

                        if (categoryPosition == 0) {
                            categoryId = "0";
                            categoryName = "Favourite";
                            MediaLists.channelNames.clear();
                            isFavouriteCategory = true;
                            isHistoryCategory = false;
                            for (String favChId : favouritesStore.getFavourites()) {
                                try {
                                    if (favChId.startsWith(AppConfig2.serverUser) && Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())) != null) {
                                        channelItems.add(Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())));
                                        MediaLists.channelNames.add(Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())).name);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else if (categoryPosition == 1) {
                            categoryId = "1";
                            categoryName = "History";
                            isFavouriteCategory = false;
                            isHistoryCategory = true;
                            Vector<String> favCh = historyStore.getLiveChHistory();
                            for (int i = favCh.size() - 1; i >= 0; i--) {
                                String favChId = favCh.get(i);
                                if (favChId.startsWith(AppConfig2.serverUser)) {
                                    if (Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())) != null) {
                                        channelItems.add(Channel.channelsByName.get(favChId.substring(AppConfig2.serverUser.length())));
                                    }
                                }

                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            isFavouriteCategory = false;
                            isHistoryCategory = false;
                            Log.d("TvBoxExoTvPlayerAct", "run: else called...");
                            Category category = MediaLists.favoriteGroups.get(categoryPosition - 2);
                            categoryId = category.categoryId;
                            categoryName = category.categoryName;
                            if (categoryName.toLowerCase().contains("adults") || category.categoryName.toLowerCase().contains("adult") || category.categoryName.toLowerCase().contains("top xxx")) {
                                showPinDialog(category);
                            } else {
                                channelItems.addAll(category.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    try {
                        if (!channelItems.isEmpty()) {
                            selectedChannel = channelItems.get(0);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        channelCount = channelItems.size();
                        if (channelCountView != null) {
                            channelCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (!categorySampleHidden) {
                    new Handler().postDelayed(categoryRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Checks once a second and hides the channel overlay after 5 seconds without activity. Callers
     * push lastInfoTouchTime forward to keep it visible.
     */
    Runnable infoHideRunnable = new Runnable() {
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastInfoTouchTime > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    onInfoHidden();
                } else if (!infoHidden) {
                    new Handler().postDelayed(infoHideRunnable, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Refreshes the HH:mm clock every 20 seconds. It stops reposting once isDestroyed is set.
     */
    Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                if (clockView != null) {
                    clockView.setText(format.format(calendar.getTime()));
                }
                if (!isDestroyed) {
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("Jorin", "Exception in setTime");
            }
        }
    };

    /**
     * Computes how far the browsed channel's current programme has run. It sets progressBar and,
     * in the main branch, stores the percentage in channel.position. A null programme or channel
     * returns at once, and a parse failure leaves the bar as it was.
     */
    public final void updateSeekFromEpg(Program program, Channel channel) {
        try {
            if (program == null) return;
            if (channel == null) return;

            Calendar calendar = Calendar.getInstance();


            epgStartText = String.valueOf(program.startTime);
            // The current time is formatted with the same HH:mm pattern, so start, now and end all
            // parse onto the same day and can be subtracted.
            nowTimeText = epgTimeParserUtc.format(calendar.getTime());
            epgEndText = String.valueOf(program.endTime);

            Date start = epgTimeParserUtc.parse(epgStartText);
            Date now = epgTimeParserUtc.parse(nowTimeText);
            Date end = epgTimeParserUtc.parse(epgEndText);


            if ((epgStartText.contains("PM") || epgStartText.contains("pm")) && (nowTimeText.contains("AM") || nowTimeText.contains("am"))) {
                /* Start is PM while now is AM: the programme crossed midnight, so shift by a day. */
                long durations = start.getTime() - now.getTime();
                int diffHours2 = (int) (durations / (60 * 60 * 1000));
                int diffMinutes2 = (int) (durations / (60 * 1000)) % 60;
                long diffSeconds2 = (int) (durations / 1000) % 60;
                String beforeStart = diffHours2 + ":" + diffMinutes2 + ":" + diffSeconds2;
                long current = TimeUnit.HOURS.toSeconds(diffHours2) + TimeUnit.MINUTES.toSeconds(diffMinutes2) + diffSeconds2;

                long end2 = end.getTime() - start.getTime();
                int diffHours3 = (int) (end2 / (60 * 60 * 1000));
                int diffMinutes3 = (int) (end2 / (60 * 1000)) % 60;
                long diffSeconds4 = (int) (end2 / 1000) % 60;

                current = current + (86400);
                end2 = TimeUnit.HOURS.toSeconds(diffHours3) + TimeUnit.MINUTES.toSeconds(diffMinutes3) + diffSeconds4 - 86400;


                int position = progressCalculator.progressPercent(current * 1000, end2 * 1000);
                progressBar.setProgress(position);

            } else {
                // Elapsed time is split into hours, minutes and seconds and added back up, which
                // equals the difference truncated to whole seconds. Start 20:00, now 20:45 gives 0
                // h 45 m 0 s, so current is 2700 s.
                long durations = now.getTime() - start.getTime();
                int diffHours2 = (int) (durations / (60 * 60 * 1000));
                int diffMinutes2 = (int) (durations / (60 * 1000)) % 60;
                long diffSeconds2 = (int) (durations / 1000) % 60;
                String beforeStart = diffHours2 + ":" + diffMinutes2 + ":" + diffSeconds2;
                long current = TimeUnit.HOURS.toSeconds(diffHours2) + TimeUnit.MINUTES.toSeconds(diffMinutes2) + diffSeconds2;


                long durations2 = end.getTime() - start.getTime();
                int diffHours3 = (int) (durations2 / (60 * 60 * 1000));
                int diffMinutes3 = (int) (durations2 / (60 * 1000)) % 60;
                long diffSeconds4 = (int) (durations2 / 1000) % 60;
                // Programme length in milliseconds. Start 20:00 and end 21:30 give 5,400,000, and
                // progressPercent compares 2,700,000 with that.
                long end2 = (TimeUnit.HOURS.toSeconds(diffHours3) + TimeUnit.MINUTES.toSeconds(diffMinutes3) + diffSeconds4) * 1000;

                int position;
                // A negative length means the end time is past midnight. Example: start 23:30, end
                // 00:30, now 23:45. The lenient parser reads "24:00" as the next day's 00:00, so
                // untilMidnight is 1,800,000 and total is 1,800,000 + 1,800,000 = 3,600,000,
                // against an elapsed 900,000.
                if (end2 < 0) {
                    // The programme ends after midnight: count from its start up to 24:00 and on past 00:00.
                    Date dayEnd = epgTimeParserUtc.parse("24:00");
                    Date dayStart = epgTimeParserUtc.parse("00:00");
                    long untilMidnight = dayEnd.getTime() - start.getTime();
                    long total = end.getTime() - dayStart.getTime() + untilMidnight;
                    position = progressCalculator.progressPercent(current * 1000, total);
                } else {
                    position = progressCalculator.progressPercent(current * 1000, end2);
                }
                progressBar.setProgress(position);

                // Only this branch records the percentage on the channel.
                channel.position = position;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same progress maths as updateSeekFromEpg, for the playing channel's current programme. The
     * result goes to both progressBar and progressBar2, and no channel field is written.
     */
    public final void updateProgressFromEpg(Program program) {
        try {
            if (program == null) return;

            Calendar calendar = Calendar.getInstance();


            epgStartText = String.valueOf(program.startTime);
            nowTimeText = epgTimeParserUtc.format(calendar.getTime());
            epgEndText = String.valueOf(program.endTime);

            Date start = epgTimeParserUtc.parse(epgStartText);
            Date now = epgTimeParserUtc.parse(nowTimeText);
            Date end = epgTimeParserUtc.parse(epgEndText);

            int position;
            if ((epgStartText.contains("PM") || epgStartText.contains("pm")) && (nowTimeText.contains("AM") || nowTimeText.contains("am"))) {
                /* Start is PM while now is AM: the programme crossed midnight, so shift by a day. */
                long durations = start.getTime() - now.getTime();
                int diffHours2 = (int) (durations / (60 * 60 * 1000));
                int diffMinutes2 = (int) (durations / (60 * 1000)) % 60;
                long diffSeconds2 = (int) (durations / 1000) % 60;
                String beforeStart = diffHours2 + ":" + diffMinutes2 + ":" + diffSeconds2;
                long current = TimeUnit.HOURS.toSeconds(diffHours2) + TimeUnit.MINUTES.toSeconds(diffMinutes2) + diffSeconds2;

                long end2 = end.getTime() - start.getTime();
                int diffHours3 = (int) (end2 / (60 * 60 * 1000));
                int diffMinutes3 = (int) (end2 / (60 * 1000)) % 60;
                long diffSeconds4 = (int) (end2 / 1000) % 60;

                current = current + (86400);
                end2 = TimeUnit.HOURS.toSeconds(diffHours3) + TimeUnit.MINUTES.toSeconds(diffMinutes3) + diffSeconds4 - 86400;


                position = progressCalculator.progressPercent(current * 1000, end2 * 1000);
                progressBar.setProgress(position);

            } else {
                long durations = now.getTime() - start.getTime();
                int diffHours2 = (int) (durations / (60 * 60 * 1000));
                int diffMinutes2 = (int) (durations / (60 * 1000)) % 60;
                long diffSeconds2 = (int) (durations / 1000) % 60;
                String beforeStart = diffHours2 + ":" + diffMinutes2 + ":" + diffSeconds2;
                long current = TimeUnit.HOURS.toSeconds(diffHours2) + TimeUnit.MINUTES.toSeconds(diffMinutes2) + diffSeconds2;


                long durations2 = end.getTime() - start.getTime();
                int diffHours3 = (int) (durations2 / (60 * 60 * 1000));
                int diffMinutes3 = (int) (durations2 / (60 * 1000)) % 60;
                long diffSeconds4 = (int) (durations2 / 1000) % 60;
                long end2 = (TimeUnit.HOURS.toSeconds(diffHours3) + TimeUnit.MINUTES.toSeconds(diffMinutes3) + diffSeconds4) * 1000;

                if (end2 < 0) {
                    // The programme ends after midnight: count from its start up to 24:00 and on past 00:00.
                    Date dayEnd = epgTimeParserUtc.parse("24:00");
                    Date dayStart = epgTimeParserUtc.parse("00:00");
                    long untilMidnight = dayEnd.getTime() - start.getTime();
                    long total = end.getTime() - dayStart.getTime() + untilMidnight;
                    position = progressCalculator.progressPercent(current * 1000, total);
                } else {
                    position = progressCalculator.progressPercent(current * 1000, end2);
                }
                progressBar.setProgress(position);
            }

            // The second bar gets the same value as the first from whichever branch ran.
            progressBar2.setProgress(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called when the info overlay hides and when the player reports an error. It does nothing.
     */
    public final void onInfoHidden() {
    }


    /**
     * Second 0–100 progress bar. updateProgressFromEpg and epgPollRunnable set it, and playChannel
     * resets it to 0.
     */
    private SeekBar progressBar2;
    private String nowTimeText;

    /**
     * Runs every 8 seconds from 3 seconds after creation. It refetches the playing channel's guide
     * when the current programme's end time equals the clock's HH:mm, then recomputes progressBar2
     * and programDuration from epgEntries index 0.
     */
    private Runnable epgPollRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                if (currentChannel != null && epgEntries != null && !epgEntries.isEmpty()) {

                    Calendar calendar = Calendar.getInstance();
                    // The match is at whole-minute precision. With an 8 second period the match
                    // holds for seven or eight ticks in that minute, and each one sends a fetch.
                    if (epgEntries.get(0).endTime.equalsIgnoreCase(epgTimeParserUtc.format(calendar.getTime()))) {
                        Log.d("TvBoxExoTvPlayerAct", "run: update please...");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String epgUrl = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            fetchEpgDetailed(epgUrl, currentChannel);
                        } else {
                            String epgUrl = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            fetchEpgLegacy(epgUrl, currentChannel);

                        }
                    }

                    // Checked again because the fetch above clears epgEntries when its response
                    // arrives; in the same tick the list still holds the old entries.
                    if (!epgEntries.isEmpty()) {

                        epgStartText = String.valueOf(epgEntries.get(0).startTime);
                        nowTimeText = epgTimeParserUtc.format(calendar.getTime());
                        epgEndText = String.valueOf(epgEntries.get(0).endTime);

                        Date start = epgTimeParserUtc.parse(epgStartText);
                        Date now = epgTimeParserUtc.parse(nowTimeText);
                        Date end = epgTimeParserUtc.parse(epgEndText);


                        if ((epgStartText.contains("PM") || epgStartText.contains("pm")) && (nowTimeText.contains("AM") || nowTimeText.contains("am"))) {
                            /* Start is PM while now is AM: the programme crossed midnight, so shift by a day. */
                            long durations = start.getTime() - now.getTime();
                            int diffHours2 = (int) (durations / (60 * 60 * 1000));
                            int diffMinutes2 = (int) (durations / (60 * 1000)) % 60;
                            long diffSeconds2 = (int) (durations / 1000) % 60;
                            String beforeStart = diffHours2 + ":" + diffMinutes2 + ":" + diffSeconds2;
                            long current = TimeUnit.HOURS.toSeconds(diffHours2) + TimeUnit.MINUTES.toSeconds(diffMinutes2) + diffSeconds2;

                            long end2 = end.getTime() - start.getTime();
                            int diffHours3 = (int) (end2 / (60 * 60 * 1000));
                            int diffMinutes3 = (int) (end2 / (60 * 1000)) % 60;
                            long diffSeconds4 = (int) (end2 / 1000) % 60;

                            current = current + (86400);
                            end2 = TimeUnit.HOURS.toSeconds(diffHours3) + TimeUnit.MINUTES.toSeconds(diffMinutes3) + diffSeconds4 - 86400;


                            programDuration = end2 * 1000;
                            int position = progressCalculator.progressPercent(current * 1000, end2 * 1000);
                            progressBar2.setProgress(position);

                        } else {
                            long durations = now.getTime() - start.getTime();
                            int diffHours2 = (int) (durations / (60 * 60 * 1000));
                            int diffMinutes2 = (int) (durations / (60 * 1000)) % 60;
                            long diffSeconds2 = (int) (durations / 1000) % 60;
                            String beforeStart = diffHours2 + ":" + diffMinutes2 + ":" + diffSeconds2;
                            long current = TimeUnit.HOURS.toSeconds(diffHours2) + TimeUnit.MINUTES.toSeconds(diffMinutes2) + diffSeconds2;


                            long durations2 = end.getTime() - start.getTime();
                            int diffHours3 = (int) (durations2 / (60 * 60 * 1000));
                            int diffMinutes3 = (int) (durations2 / (60 * 1000)) % 60;
                            long diffSeconds4 = (int) (durations2 / 1000) % 60;
                            long end2 = (TimeUnit.HOURS.toSeconds(diffHours3) + TimeUnit.MINUTES.toSeconds(diffMinutes3) + diffSeconds4) * 1000;

                            int position;
                            if (end2 < 0) {
                                // The programme ends after midnight: count from its start up to 24:00 and on past 00:00.
                                Date dayEnd = epgTimeParserUtc.parse("24:00");
                                Date dayStart = epgTimeParserUtc.parse("00:00");
                                long untilMidnight = dayEnd.getTime() - start.getTime();
                                long total = end.getTime() - dayStart.getTime() + untilMidnight;
                                // Same after-midnight total as in updateSeekFromEpg, kept here as
                                // the programme duration.
                                programDuration = total;
                                position = progressCalculator.progressPercent(current * 1000, total);
                            } else {
                                programDuration = end2;
                                position = progressCalculator.progressPercent(current * 1000, end2);
                            }
                            progressBar2.setProgress(position);

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The repost sits outside the try, so a failed tick does not stop the poll. Only
            // isDestroyed does.
            if (!isDestroyed) {
                new Handler().postDelayed(this, 8000);
            }
        }
    };

    /**
     * Returns the video to its windowed box and puts the list highlight back on channelIndex. It
     * hides the overlay, gives the lists back their focus, and sends the windowed size to the
     * video output before moving focus to the channel list.
     */
    public void exitFullscreen() {
        if (!suppressSelect) {
            try {
                if (channelIndex < this.channelItems.size()) {
                    this.channelList.setSelection(this.channelIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.suppressSelect = false;

        DisplayMetrics metrics;
        RelativeLayout.LayoutParams videoSurfaceParams;
        RelativeLayout.LayoutParams videoViewLayoutParam;

        UiModeManager uiModeManager = (UiModeManager) this.getSystemService(UI_MODE_SERVICE);

        if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)){
            metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            videoSurfaceParams = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
            // The windowed box is 515 x 290 dp on a TV and 622 x 350 dp otherwise, converted to
            // pixels. At density 1.5 the non-TV box is 933 x 525 pixels.
            videoSurfaceParams.width = (int) (515 * metrics.density);
            videoSurfaceParams.height = (int) (290 * metrics.density);
        }else{
            metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            videoSurfaceParams = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
            videoSurfaceParams.width = (int) (622 * metrics.density);
            videoSurfaceParams.height = (int) (350 * metrics.density);
        }

        this.channelInfoLayout.setVisibility(View.GONE);
        this.surfaceView.setLayoutParams(videoSurfaceParams);
        this.surfaceView.clearFocus();
        this.surfaceView.setFocusable(false);


        if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)){
            videoViewLayoutParam = (RelativeLayout.LayoutParams) this.videoViewLayout.getLayoutParams();
            // The container uses displayMetrics from onCreate, while the surface above uses
            // metrics read just now. Both come from the same display.
            videoViewLayoutParam.width =  (int) (515 * displayMetrics.density);
            videoViewLayoutParam.height = (int) (290 * displayMetrics.density);
        }else{
            videoViewLayoutParam = (RelativeLayout.LayoutParams) this.videoViewLayout.getLayoutParams();
            videoViewLayoutParam.width = (int) (622 * displayMetrics.density);
            videoViewLayoutParam.height = (int) (350 * displayMetrics.density);
        }



        this.videoViewLayout.setLayoutParams(videoViewLayoutParam);
        this.categoryList.setFocusable(true);
        this.channelList.setFocusable(true);

        // Recomputes voutWidth and voutHeight with the same windowed numbers, so the video output
        // matches the box just set.
        computeVideoSize();

        if (this.mediaPlayer != null) {
            IVLCVout vlcVout = this.mediaPlayer.getVLCVout();
            if (vlcVout != null) {
                vlcVout.setWindowSize(this.voutWidth, this.voutHeight);
            }
        }


        this.isFullscreen = false;
        this.channelList.requestFocus();
        applyImmersiveMode();

    }


    /**
     * Hides the system bars through HomeActivity. It is reapplied after every size change because
     * layout changes can bring the bars back.
     */
    public void applyImmersiveMode() {
        HomeActivity.hideSystemUi(this);
    }


    /**
     * Playback does not survive the pause: the player and LibVLC are released, and isPaused makes
     * a late stream resolve wait for onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        try {
            releasePlayer();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Plays a stream whose URL resolved while paused. The field is cleared before playback so it
     * runs only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (deferredStreamUrl != null) {
            String deferredUrl = deferredStreamUrl;
            deferredStreamUrl = null;
            startVlcPlayback(deferredUrl);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's locale helper before anything reads resources.
        super.attachBaseContext(app.util.LocaleHelper.wrap(newBase));
    }

    /**
     * isDestroyed is set before the player is released, so the clock, the guide poll and any
     * pending stream resolve stop touching this activity.
     */
    @Override
    protected void onDestroy() {
        this.surfaceHolder = null;
        isDestroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Sets the windowed output size: 515 x 290 dp on a TV and 622 x 350 dp otherwise, in pixels.
     * Errors leave the previous values.
     */
    public final void computeVideoSize() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)) {
                this.voutWidth = (int) (515 * metrics.density);
                this.voutHeight = (int) (290 * metrics.density);
            } else {
                this.voutWidth = (int) (622 * metrics.density);
                this.voutHeight = (int) (350 * metrics.density);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPause released the player, so returning to the activity replays currentChannel unless a
     * reload is pending.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!this.pendingReload) {
            if (this.currentChannel != null) {
                playChannel(this.currentChannel);
            }
            Log.d("TvBoxExoTvPlayerAct", "onRestart: called");
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent app) {
        super.onActivityResult(reqCode, resultCode, app);
        Log.d("TvBoxExoTvPlayerAct", "onActivityResult req=" + reqCode + ", res=" + resultCode);
        // For this request code the pending reload flag is cleared and the current channel is
        // replayed, even if it is null.
        if (reqCode == 12219) {
            this.pendingReload = false;
            playChannel(this.currentChannel);
        }
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int i, int i2, int i3, int i4, int i5, int i6) {
        try {
            if (this.resolutionView != null) {
                this.videoWidth = i3;
                this.videoHeight = i4;
                Log.d("TvBoxExoTvPlayerAct", "onNewVideoLayout: " + this.videoWidth + " " + this.videoHeight);
                if (this.videoWidth == 0 || this.videoHeight == 0) {
                    this.resolutionView.setText("");
                } else {
                    this.resolutionView.setText(this.videoWidth + " x " + this.videoHeight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout iVLCVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout iVLCVout) {
    }

    /**
     * Up and down switch to the next or previous channel only in fullscreen, and then fall through
     * to the default handling. Back first hides the overlay, then leaves fullscreen, then closes
     * the category panel, and only then finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (isFullscreen) {
                playNext();
            }

        }else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (isFullscreen) {
                playPrevious();
            }

        }



        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.isFullscreen) {

                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }

                return true;
            } else if (this.categoryLayout.getVisibility() == View.VISIBLE) {
                try {
                    Log.d("TvBoxExoTvPlayerAct", "onKey: calls");
                    this.channelList.setSelection(0);
                    this.channelList.requestFocus();
                    this.categoryLayout.setVisibility(View.GONE);
                    Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                    this.categoryLayout.startAnimation(animation);
                } catch (Exception e222) {
                    e222.printStackTrace();
                }
                return true;
            } else {
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Moves one row down the channel list. At the last row it replays the current channel instead
     * of wrapping, then shows or extends the info overlay when fullscreen.
     */
    public void playNext() {
        try {
            Channel channel;
            if (this.channelIndex + 1 < this.channelItems.size()) {
                this.channelIndex++;
                channel = this.channelItems.get(this.channelIndex);
            } else {
                channel = this.currentChannel;
            }
            playChannel(channel);
            if (this.isFullscreen) {
                if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    this.lastInfoTouchTime = SystemClock.uptimeMillis();
                } else {
                    this.infoHidden = false;
                    new Handler().postDelayed(this.infoHideRunnable, 1000);
                    this.lastInfoTouchTime = SystemClock.uptimeMillis();
                    this.channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves one row up. At row 0, or with channelIndex still -1, it replays the current channel.
     */
    public void playPrevious() {
        try {
            Channel channel;
            if (this.channelIndex - 1 >= 0) {
                this.channelIndex--;
                channel = this.channelItems.get(this.channelIndex);
            } else {
                channel = this.currentChannel;
            }
            playChannel(channel);
            if (this.isFullscreen) {
                if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    this.lastInfoTouchTime = SystemClock.uptimeMillis();
                } else {
                    this.infoHidden = false;
                    new Handler().postDelayed(this.infoHideRunnable, 1000);
                    this.lastInfoTouchTime = SystemClock.uptimeMillis();
                    this.channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: stop playback, detach the output and callback from the surface, release
     * the player, and finally release the LibVLC instance it was built from. Both fields are
     * nulled, so a second call does nothing.
     */
    public final void releasePlayer() {
        if (this.libVlc != null) {
            this.mediaPlayer.stop();

            IVLCVout vlcVout = this.mediaPlayer.getVLCVout();
            vlcVout.removeCallback(this);
            vlcVout.detachViews();
            this.mediaPlayer.release();
            this.mediaPlayer = null;

            this.libVlc.release();
            this.libVlc = null;
        }
    }

    /**
     * Asks for search text in a dialog whose layout depends on isTvDevice. Blank input shows a
     * toast and leaves the dialog open; otherwise the dialog closes and filterChannels replaces
     * the channel list with the matches.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(OVlcTvPlayerActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView;
            if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
                dialogView = inflater.inflate(R.layout.live_tv_search_dialog, null);
            }else {
                dialogView = inflater.inflate(R.layout.live_search_dialog, null);
            }
            final EditText searchEt = (EditText) dialogView.findViewById(R.id.search_et);
            Button okBt = (Button) dialogView.findViewById(R.id.search_ok_button);
            Button cancelBt = (Button) dialogView.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchEt != null) {
                        if (LogFormatter.isBlank(searchEt)) {
                            Toast.makeText(OVlcTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    String searchedContent = searchEt.getText().toString();
                    filterChannels(searchedContent);
                }
            });
            cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
     * Gatekeeper for adult-named categories. The caller has already cleared the channel list, and
     * it is filled only when the entered text equals AppConfig2.pinCode. Cancelling leaves the
     * list empty.
     */
    public void showPinDialog(final Category catObj) {
        try {
            final Dialog dialog = new Dialog(OVlcTvPlayerActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.lock_dialog, null);
            final EditText pinEt = (EditText) dialogView.findViewById(R.id.lock_et);
            Button okBt = (Button) dialogView.findViewById(R.id.lock_ok_button);
            Button cancelBt = (Button) dialogView.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both the empty-text check and the blank check show the same message, and
                    // neither closes the dialog.
                    if (!LogFormatter.equalsText(pinEt, "")) {
                        if (!LogFormatter.isBlank(pinEt)) {
                            if (LogFormatter.equalsText(pinEt, AppConfig2.pinCode)) {
                                channelItems.addAll(catObj.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } else {
                                Toast.makeText(OVlcTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(OVlcTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(OVlcTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
     * Adds the channel to history under the current server prefix unless the category name looks
     * adult or it is already stored. A missing store or a failure adds nothing.
     */
    public final void addToHistory(String channelName) {
        try {
            if (historyStore != null) {
                if (categoryName.toLowerCase().contains("adult") || categoryName.toLowerCase().contains("xxx") || categoryName.toLowerCase().contains("porn") || categoryName.contains("18+")) {
                    return;
                }

                Vector<String> catVector = historyStore.getLiveChHistory();
                if (!catVector.contains(AppConfig2.serverUser + channelName)) {
                    historyStore.addLiveChHistory(AppConfig2.serverUser + channelName);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Holds the activity through a weak reference, so the player callback does not keep a finished
     * activity alive. End of stream releases the player, an error shows a toast, and Playing shows
     * the video track size.
     */
    private static class MediaEventListener implements MediaPlayer.EventListener {
        WeakReference<OVlcTvPlayerActivity> activityRef;
        MediaEventListener(OVlcTvPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            OVlcTvPlayerActivity activity =  activityRef.get();
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    activity.releasePlayer();
                    break;
                case MediaPlayer.Event.EncounteredError:
                    activity.onInfoHidden();
                    Toast.makeText(activity, activity.getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;
                case MediaPlayer.Event.Playing:
                    try {
                       // The track size may still be unknown when Playing arrives. Then the
                       // resolution text is cleared, and onNewVideoLayout can fill it in later.
                       Media.VideoTrack vTrack = activity.mediaPlayer.getCurrentVideoTrack();
                        if (vTrack != null) {
                            int width = vTrack.width;
                            int height = vTrack.height;
                            Log.d("TvBoxExoTvPlayerAct", "ssf: sdfa"+vTrack.width);
                            activity.resolutionView.setText(width+" x "+height);
                        } else {
                            activity.resolutionView.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Resolves the stream URL on a worker thread, then returns to the UI thread. There it drops
     * the result if the activity is destroyed or a newer URL was requested, parks it if paused,
     * and otherwise starts playback.
     */
    class StreamUrlResolver implements Runnable {
        OVlcTvPlayerActivity activity;
        String url;

        public StreamUrlResolver(OVlcTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            String resolveredStreamUrl = resolveRedirect(url);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The comparison uses the original, unresolved URL, because pendingStreamUrl
                    // holds what playChannel built.
                    if (activity.isDestroyed || !url.equals(activity.pendingStreamUrl)) {
                        return;
                    }
                    if (activity.isPaused) {
                        activity.deferredStreamUrl = resolveredStreamUrl;
                        return;
                    }
                    startVlcPlayback(resolveredStreamUrl);
                }
            });
        }
    }

    /**
     * Makes one request without following redirects. A 301, 302 or 303 returns the Location
     * header, with a path starting with "/" prefixed by the request's scheme and host. Any other
     * status, or any exception, returns the input URL unchanged. Only one redirect hop is
     * resolved.
     */
    public String resolveRedirect(String ch_url) {

        try {

            URL url = new URL(ch_url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "cardimumtea");
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            conn.setReadTimeout(5000);
            int responseCode = conn.getResponseCode();
            Log.v("TvBoxExoTvPlayerAct", " - Status: " + responseCode);
            switch (responseCode) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    String Location = conn.getHeaderField("Location");
                    if (Location.startsWith("/")) {
                        Location = url.getProtocol() + "://" + url.getAuthority() + Location;
                    }
                    ch_url = Location;
                    break;
                case HttpURLConnection.HTTP_OK:
                    break;
                default:
                    Log.d("TvBoxExoTvPlayerAct", "- default call...");
                    break;
            }
            conn.disconnect();

        } catch (Exception exception) {
            exception.printStackTrace();
        }


        return ch_url;
        
    }

    /**
     * Releases any previous player, builds a new LibVLC with OpenSL ES audio, time stretching,
     * verbose logging and the android-display output, and sets the request headers. It attaches a
     * new MediaPlayer to the surface at the current vout size and plays the URL. A null URL does
     * nothing, and a failure leaves no player running.
     */
    public final void startVlcPlayback(String ch_url) {
        if (ch_url != null) {
            try {

                releasePlayer();

                ArrayList<String> options = new ArrayList<>();
                options.add("--aout=opensles");
                options.add("--audio-time-stretch");
                options.add("-vvv");
                options.add("--vout=android-display");
                this.libVlc = new LibVLC(OVlcTvPlayerActivity.this, options);

                // Keeps the display on while video plays on this surface.
                this.surfaceHolder.setKeepScreenOn(true);

                String streamUserAgent = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
                String xStreamAgent = "Model: MAG250; Link: Ethernet";
                this.libVlc.setUserAgent("X-User-Agent", xStreamAgent);
                this.libVlc.setUserAgent("User-Agent", streamUserAgent);


                this.mediaPlayer = new MediaPlayer(libVlc);
                this.mediaPlayer.setEventListener(vlcEventListener);
                // The picture is forced to 16:9 whatever the stream reports.
                this.mediaPlayer.setAspectRatio("16:9");
                IVLCVout vlcVout = this.mediaPlayer.getVLCVout();
                vlcVout.setVideoView(this.surfaceView);
                // Uses whatever size expandVideoView or computeVideoSize last set, so the same
                // stream opens fullscreen or windowed depending on the current mode.
                vlcVout.setWindowSize(this.voutWidth, this.voutHeight);
                vlcVout.addCallback(this);
                vlcVout.attachViews(this);


                Media m = new Media(libVlc, Uri.parse(ch_url));
                mediaPlayer.setMedia(m);
                // The player keeps its own reference to the media, so the local reference can be
                // released right after setMedia.
                m.release();
                mediaPlayer.play();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

    }

}
