/*
 * Runs a live TV screen that plays channels through LibVLC, with a category list, a channel list,
 * a short programme guide panel and a full-screen mode. onCreate builds the views, wires the list
 * and key listeners, then calls updateRecent_OR_Fav, which reopens the last saved category and
 * channel or falls back to loadDefaultCategory. playChannel records recent and history entries and
 * starts a ResolveStreamTask thread. That thread follows one redirect through resolveRedirect and
 * hands the final address to startPlayer on the UI thread, but only if no newer resolution began
 * since (resolveGeneration). The Vector chans is shared with the channel adapter and is cleared
 * and refilled in place by every category path. Several self-rescheduling Runnables built in the
 * constructor debounce key presses and selections before guide requests, refresh the clock and
 * poll the current programme's progress.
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.TimeFormatter;
import app.adapters.CategoryCardAdapter;
import app.adapters.CategoryTvAdapter;
import app.adapters.ChannelListAdapter;
import app.adapters.ShortEpgAdapter;
import app.adapters.ShortEpgTvAdapter;
import app.player.listeners.ONVlcTvClickListener;
import app.player.listeners.ONVlcTvKeyListener;
import app.player.listeners.ONVlcTvShowViewRunnable;
import app.model.Category;
import app.model.Channel;
import app.model.Program;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.storage.RecentChannelStore;

import java.lang.ref.WeakReference;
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
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class ONVlcTvPlayerActivity extends AppCompatActivity implements IVLCVout.Callback , IVLCVout.OnNewVideoLayoutListener{
    private static final String TAG = "OExoTvPlayerAct";

    /**
     * Both sizes are snapped in onCreate to common panel sizes and become the VLC window size in
     * full-screen mode; being static, the last created instance's values apply to all.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Static, so it is created once on the first onCreate that finds it null and is then reused by
     * later instances of this screen.
     */
    public static FavouritesDb favouritesDb;
    public static String DATE_PATTERN;
    public static String TIME_PATTERN;

    public SurfaceHolder surfaceHolder;
    /**
     * Set in onDestroy; setTime and epgChecker stop rescheduling once it is true, and a finishing
     * ResolveStreamTask will not start the player.
     */
    public boolean destroyed;
    /**
     * Non-null exactly while a player exists; releasePlayer uses it as the guard for stopping
     * mediaPlayer as well.
     */
    public LibVLC libvlc;
    public RelativeLayout topView;
    /**
     * False until catList reports its first selection, so that first callback (raised when the
     * adapter is attached) does not start a category load.
     */
    public boolean categorySelectionStarted;
    /**
     * Window size handed to IVLCVout.setWindowSize: getVideoSize sets the windowed size from
     * density, enterFullScreen sets it to the snapped screen size.
     */
    public int videoBoxWidth;
    public TextView channelsCount;
    public int videoBoxHeight;
    public ImageView epgImg;
    public int channelCount;
    /**
     * Uptime of the most recent up or down key in the channel list; delayTask waits until 700 ms
     * have passed since it before fetching the guide.
     */
    public long timeStamp;
    public TextView resolutionText;
    /**
     * Set by delayTask when it fires, which ends its 100 ms polling chain; reset to false when a
     * new chain starts.
     */
    public boolean stopDelayTask;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    public ImageView sampleImage;
    /**
     * Same debounce pair for category selection, checked by categoryDelayTask against a 500 ms
     * quiet period.
     */
    public long timeStamp2;
    public boolean stopDelayTask2;
    public ImageView playingImg;
    public int catSelectedPosition;
    /**
     * Same debounce pair for playChannel: playingDelayTask fetches the full guide for
     * currentChannel only 700 ms after the last channel change.
     */
    public long timeStamp3;
    public boolean stopDelayTask3;
    /**
     * Uptime at which the info overlay was last shown or refreshed; hideInfoTask hides it once
     * more than 5000 ms have passed.
     */
    public long startCount;
    public TextView epgText;
    public SeekBar progressBar;
    public TextView currentDescText;
    public ListView shortEpgList;
    public TextView currentDateTime;
    public ShortEpgAdapter shortEpgAdapter;
    public TextView nextProgramText;
    public ShortEpgTvAdapter shortEpgTvAdapter;
    public TextView nextDateTime;
    public ListView catList;
    public RequestQueue requestQueue;
    public ListView chanList;
    /**
     * Only assigned on API 26 and later, where fetchEpg and fetchShortEpg pass them to
     * Program.parseProgramZoned to convert listing times between the two zones.
     */
    public ZoneId serverTz;
    /**
     * While true, onRestart does not restart playback; onActivityResult clears it for request code
     * 12219.
     */
    public boolean resultPending;
    public ZoneId localTz;
    public ChannelListAdapter adapter;
    public DateTimeFormatter timeOnlyFormatter;
    public DateTimeFormatter dateOnlyFormatter;
    public TextView viewingChannelText;
    public String currentDate;
    public ImageView channelLogo;
    public SimpleDateFormat dateFormat;
    public TextView channelFullName;
    public SimpleDateFormat timeFormat;
    public TextView currentProgram;
    public Calendar calendarCurrent;
    public View infoLayout;
    public Calendar cal;
    public SeekBar progressBar2;
    public LinearLayout forwardBackwardLayout;
    public TimeFormatter progressHelper;
    public String currentTitle;
    public TextView categoryNameView;
    public String currentDescription;
    public TextView vodDate;
    public String currentStartTime;
    public String currentProgramTitle;
    public String nextStartTime;
    public String nextProgramTitle;
    public boolean channelsLoading;
    public RelativeLayout videoLayout;
    public boolean fullScreen;
    public String epgStart;
    public String epgNow;
    public RecentChannelStore recentChannelStore;
    /**
     * When true, the next playChannel call switches to full screen; playChannel resets it to false
     * at its end, even for a null channel.
     */
    public boolean pendingFullScreen;
    public long epgDuration;
    public String categoryId;
    public Channel currentChannel;
    public String epgEnd;
    public String categoryName;
    public Channel selectedChannel;
    public String shortEpgNow;
    public HistoryDb historyDb;
    public String username;
    public UiModeManager uiModeManager;
    public String password;
    public Button btnSearch;
    public SurfaceView surfaceView;
    /**
     * Null when no player exists; startPlayer replaces it with a new instance for every stream and
     * releasePlayer nulls it again.
     */
    public MediaPlayer mediaPlayer = null;
    public int videoWidth;
    public int videoHeight;
    /**
     * lastKeyTag holds either keyUpTag or keyDownTag, set by the channel list key listener and
     * compared by delayTask to choose its bounds check.
     */
    public String keyUpTag;
    public String keyDownTag;
    public String lastKeyTag;
    public Runnable delayTask;
    public Runnable playingDelayTask;
    /**
     * Backing list of the current ChannelListAdapter; it is assigned once in the constructor and
     * only mutated afterwards, so adapter.notifyDataSetChanged is enough to show new contents.
     */
    public Vector<Channel> chans;
    /**
     * Used to cancel pending replayTask posts at the start of playChannel.
     */
    public Handler handler;
    public Runnable replayTask;
    /**
     * When true, showVodNormalScreen skips restoring the list selection to channelPosition once,
     * then resets the flag.
     */
    public boolean skipSelectionRestore;
    /**
     * Index in chans of the channel last started from the list, -1 before any; playNextChannel and
     * playPreviousChannel step it by one.
     */
    public int channelPosition;
    /**
     * True from a long press until a dialog button or the 800 ms timer clears it; onItemClick
     * ignores clicks meanwhile.
     */
    public boolean longPressing;
    /**
     * favouriteMode and historyMode mark which virtual category is shown; the long-press dialog
     * uses them to decide between removing a favourite, removing a history entry or toggling a
     * favourite.
     */
    public boolean favouriteMode;
    public boolean historyMode;
    public String selectedChannelName;
    /**
     * One-based position shown in the "(index / count)" counter, e.g. row 4 of 20 channels shows
     * "(5 / 20)".
     */
    public int channelIndex;
    public Runnable categoryDelayTask;
    public Runnable setTime;
    public boolean stopInfoTask;
    public Runnable hideInfoTask;
    /**
     * Shared with the short guide adapters built in onCreate; the fetch methods clear it and add
     * at most two programmes (current and next), and epgChecker reads its first entry.
     */
    public Vector<Program> epgList;
    public String shortEpgTitle;
    public String shortEpgDescription;
    /**
     * Both formatters use TIME_PATTERN; epgTimeFormat parses listings on older devices and
     * simpleTimeFormat drives the progress arithmetic.
     */
    public SimpleDateFormat epgTimeFormat;
    public SimpleDateFormat simpleTimeFormat;
    public Runnable epgChecker;
    public MediaPlayer.EventListener playerListener;
    /**
     * Incremented by every playChannel and by onPause; each ResolveStreamTask captures the value
     * at construction and starts the player only if it is unchanged. Example: play A (value 1),
     * then B before A resolves (value 2); A's task sees 1 != 2 and discards its result.
     */
    private int resolveGeneration;

    static {
        // Allocated and never used.
        new LinkedList<String>();
        favouritesDb = null;
        // DATE_PATTERN and TIME_PATTERN back both the SimpleDateFormat fields and the java.time
        // formatters; "HH" is the 24-hour clock.
        DATE_PATTERN = "yyyy-MM-dd";
        TIME_PATTERN = "HH:mm";
    }

    /**
     * Restores the category and channel saved by RecentChannelStore at the last playChannel.
     * Favourite and History names are handed to restoreFavourites or restoreHistory. Any other id
     * is looked up with Category.findById; the saved channel is then found by exact name, the
     * lists are selected and it is played in full screen. Every branch that finds nothing logs a
     * "Fresh Load" tag and ends in loadDefaultCategory.
     */
    public final void updateRecent_OR_Fav(){
        try
        {
            // chans is emptied first so every branch below fills a fresh list.
            chans.clear();
            String reCategoryId = recentChannelStore.getCategoryId();
            if (reCategoryId != null && !reCategoryId.isEmpty()) {
                Log.d(TAG,"onCreate: reload...");
                String reCategoryId_toGo = recentChannelStore.getCategoryId();
                String reCategoryName_toGo = recentChannelStore.getCategoryName();
                String channelName_toGo = recentChannelStore.getChannelName();
                // If any of the three saved values is missing, the method returns without loading
                // a category at all, leaving chans empty.
                if (reCategoryId_toGo == null || reCategoryId_toGo.isEmpty() || reCategoryName_toGo == null || reCategoryName_toGo.isEmpty() || channelName_toGo == null || channelName_toGo.isEmpty()) {
                    return;
                }
                Log.d(TAG,"onCreate: "+reCategoryId_toGo);
                Log.d(TAG,"onCreate: "+reCategoryName_toGo);
                Log.d(TAG,"onCreate: "+channelName_toGo);
                // The virtual categories are matched by name, case-insensitively; each restore
                // method does its own fallback to loadDefaultCategory.
                if(reCategoryName_toGo.equalsIgnoreCase("Favourite")){
                    restoreFavourites(channelName_toGo);
                    return;
                }
                if (reCategoryName_toGo.equalsIgnoreCase("History")) {
                    restoreHistory(channelName_toGo);
                    return;
                }
                Category category = Category.findById(reCategoryId_toGo);
                if (category != null) {
                    chans.addAll(category.channels);
                    channelCount = category.channels.size();
                    categoryId = category.categoryId;
                    categoryName = category.categoryName;

                    // A new adapter wraps chans with the TV or the touch row layout, chosen by
                    // HomeActivity.isTvDevice from UI mode and screen density.
                    if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi))
                        adapter = new ChannelListAdapter(this, R.layout.text_item_androidtv, chans);
                    else
                        adapter = new ChannelListAdapter(this, R.layout.text_item7, chans);
                    adapter.notifyDataSetChanged();
                    chanList.setAdapter(adapter);

                    if (chans != null) {
                        int position = -1;
                        // Linear search for the first channel whose name equals the saved one
                        // exactly; with duplicate names the earliest row wins.
                        for (int i = 0; i < chans.size(); i++) {
                            if (chans.get(i).name.equals(channelName_toGo)) {
                                position = i;
                                break;
                            }
                        }
                        if (position != -1) {
                            Log.d(TAG, "onCreate channel index: " + position);
                            channelPosition = position;
                            categoryNameView.setText("" + category.categoryName);

                            try {
                                channelIndex = (position+1);
                                channelCount = chans.size();
                                if (channelsCount != null) {
                                    channelsCount.setText("(" + (channelIndex) + " / " + channelCount + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The index in getFavoriteGroupNames is the catList row because the
                            // same list backs the category adapter built in onCreate.
                            int catPosition = MediaLists.getFavoriteGroupNames().indexOf(reCategoryName_toGo);
                            Log.d(TAG,"onCreate: cat index: "+catPosition);
                            if (catPosition !=-1)
                                catList.setSelection(catPosition);

                            Channel channelG = chans.get(position);
                            if (channelG != null) {
                                chanList.setSelection(position);
                                // Full screen is entered before playback starts, so playChannel
                                // sees the full-screen window size when startPlayer later runs.
                                enterFullScreen();
                                playChannel(channelG);
                                return;
                            }
                            else
                                Log.d(TAG,"Fresh Load: 1");
                        } else
                            Log.d(TAG,"Fresh Load: 2");
                    }
                    else
                        Log.d(TAG,"Fresh Load: 3");
                }
                else
                    Log.d(TAG,"Fresh Load: 4");
            }
            else
                Log.d(TAG,"Fresh Load: 5");
            // Reached by each "Fresh Load" path; loads and plays the first real category.
            loadDefaultCategory();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Requests the guide for channel and fills the full info panel: current and next titles and
     * times, the description and both progress bars. The response is parsed only on API 26 and
     * later (fetchEpgCompat covers older devices). Index 0 of "epg_listings" is treated as the
     * current programme and index 1 as the next. The current title is also written into
     * channel.epgChannelId so the channel row can show it. synchronized only guards the set-up;
     * the Volley listener runs later on the main thread.
     */
    public final synchronized void fetchEpg(String uri, Channel channel) {
        try {
            // cal and currentDate are captured at request time and passed to the parser, so
            // listings are dated against the moment of the request, not the moment of the
            // response.
            cal = Calendar.getInstance();
            calendarCurrent = Calendar.getInstance();
            currentDate = dateFormat.format(calendarCurrent.getTime());
            timeFormat.format(calendarCurrent.getTime());

            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);

            // Cleared before the request so a reply lacking entries does not leave the previous
            // channel's titles on screen.
            currentTitle = null;
            currentDescription = null;
            currentStartTime = null;
            currentProgramTitle = null;
            nextStartTime = null;
            nextProgramTitle = null;
            shortEpgNow = "";
            Request<String> request = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            JSONArray persons = new JSONObject(response).getJSONArray("epg_listings");
                            epgList.clear();
                            for(int i = 0 ; i < persons.length(); i++) {
                                Program program = Program.parseProgramZoned(persons.getJSONObject(i),serverTz,localTz,cal,timeOnlyFormatter,currentDate,dateOnlyFormatter);
                                if (program != null)
                                {
                                    // Only indices 0 and 1 are used; a null parse at index 0 still
                                    // lets index 1 fill the next slot, leaving the current slot
                                    // empty.
                                    if(i>1)
                                        break;
                                    epgList.add(program);

                                    if (i == 0) {
                                        currentTitle = program.startTime +" - "+ program.endTime + "     "+ program.title;
                                        currentDescription = program.description;
                                        // Going by content, currentStartTime carries the programme
                                        // title and currentProgramTitle the "start - end" range,
                                        // e.g. "20:00 - 21:00".
                                        currentStartTime = program.title;
                                        currentProgramTitle = program.startTime + " - " + program.endTime;
                                        // Updates both progress bars from the current programme's
                                        // start and end times.
                                        syncProgressBars(program);
                                    }
                                    if(i==1){
                                        nextStartTime = program.title;
                                        nextProgramTitle = program.startTime + " - " + program.endTime;
                                    }
                                }
                            }

                            // Only the adapter created in onCreate for this device type is
                            // non-null, so the same test picks it here.
                            if (HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi))
                                shortEpgTvAdapter.notifyDataSetChanged();
                            else
                                shortEpgAdapter.notifyDataSetChanged();

                            shortEpgList.invalidate();

                            if(currentProgram != null && currentDateTime != null && currentStartTime !=null && currentProgramTitle != null){
                                currentProgram.setText(currentStartTime);
                                currentDateTime.setText(currentProgramTitle);
                                shortEpgNow = currentStartTime;
                            }
                            else {
                                // When any current-programme value or view is missing, both title
                                // lines are blanked and both bars reset to 0; shortEpgNow then
                                // holds currentStartTime, which may be null.
                                shortEpgNow = currentStartTime;
                                currentProgram.setText("");
                                currentDateTime.setText("");
                                if(progressBar != null) progressBar.setProgress(0);
                                if(progressBar2 != null) progressBar2.setProgress(0);
                            }

                            if (nextProgramText != null && nextDateTime != null && nextStartTime != null && nextProgramTitle != null) {
                                nextProgramText.setText(nextStartTime);
                                nextDateTime.setText(nextProgramTitle);
                            }
                            else {
                                nextProgramText.setText("");
                                nextDateTime.setText("");
                            }

                            if(epgText != null && currentTitle !=null) epgText.setText(currentTitle);
                            else epgText.setText("");

                            if(currentDescText != null && currentDescription !=null) currentDescText.setText(currentDescription);
                            else currentDescText.setText("");

                            try {
                                if (channel != null && adapter != null) {
                                    // epgChannelId is reused to store the current programme title,
                                    // which the channel adapter can show on the row.
                                    channel.epgChannelId = shortEpgNow;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            // 4000 ms socket timeout, zero retries and a backoff multiplier of 1; caching is
            // disabled so each request reaches the server.
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0F));
            request.setShouldCache(false);
            requestQueue.add(request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lighter guide request used while browsing the channel list: it updates only epgText,
     * currentDescText, progressBar and the browsed channel's row title, not the next-programme
     * fields or progressBar2. An empty "epg_listings" array clears those fields and the row title.
     * A non-empty one adds up to two programmes to epgList and uses the first for the title,
     * description and syncProgressWithEpg, which also stores the percentage on the channel.
     */
    public final synchronized void fetchShortEpg(String uri, Channel channel) {
        try {
            cal = Calendar.getInstance();
            calendarCurrent = Calendar.getInstance();
            currentDate = dateFormat.format(calendarCurrent.getTime());
            timeFormat.format(calendarCurrent.getTime());

            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);

            shortEpgTitle = null;
            shortEpgDescription = null;
            shortEpgNow = "";
            Request<String> request = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            JSONArray persons = new JSONObject(response).getJSONArray("epg_listings");
                            epgList.clear();

                            // Empty listing: blanks the panel and the row's stored title; channel
                            // is dereferenced here without a null check, and any exception is
                            // caught below.
                            if (persons.length() == 0) {
                                shortEpgNow = "";
                                epgText.setText("");
                                if(progressBar != null) progressBar.setProgress(0);
                                currentDescText.setText("");

                                if (HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi))
                                    shortEpgTvAdapter.notifyDataSetChanged();
                                else
                                    shortEpgAdapter.notifyDataSetChanged();

                                shortEpgList.invalidate();

                                channel.epgChannelId = "";
                                adapter.notifyDataSetChanged();
                            } else {

                                // The bound i <= 1 limits parsing to the first two entries, e.g. a
                                // 50-entry reply yields at most two Program objects.
                                for (int i = 0; i < persons.length() && i <= 1; i++) {
                                    Program program = Program.parseProgramZoned(persons.getJSONObject(i), serverTz, localTz, cal, timeOnlyFormatter, currentDate, dateOnlyFormatter);

                                    if (program != null) {
                                        epgList.add(program);
                                        if (i == 0) {
                                            shortEpgTitle = program.startTime + " - " + program.endTime + "     " + program.title;
                                            shortEpgDescription = program.description;
                                            shortEpgNow = program.title;
                                            // Progress is computed against this channel, and the
                                            // resulting percentage is also stored in
                                            // channel.progressTimer.
                                            syncProgressWithEpg(program, channel);
                                        }
                                    }
                                }

                                if (HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi))
                                    shortEpgTvAdapter.notifyDataSetChanged();
                                else
                                    shortEpgAdapter.notifyDataSetChanged();

                                shortEpgList.invalidate();

                                if (epgText != null && shortEpgTitle != null) {
                                    epgText.setText(shortEpgTitle);
                                } else {
                                    // The first entry failed to parse: the row title and the panel
                                    // are cleared as in the empty case.
                                    shortEpgNow = "";
                                    epgText.setText("");
                                    if(progressBar != null) progressBar.setProgress(0);
                                }

                                if(currentDescText != null && shortEpgDescription !=null) currentDescText.setText(shortEpgDescription);
                                else currentDescText.setText("");

                                try {
                                    if (channel != null && adapter != null) {
                                        channel.epgChannelId = shortEpgNow;
                                        adapter.notifyDataSetChanged();
                                        Log.d(TAG, "onResponse: "+channel.name+" "+shortEpgNow);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0F));
            request.setShouldCache(false);
            requestQueue.add(request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pre-API-26 twin of fetchEpg: the same request and UI updates, but listings are parsed by
     * Program.parseProgram with epgTimeFormat and no zone conversion, and there is no SDK gate
     * around the parsing.
     */
    public final synchronized void fetchEpgCompat(String uri, Channel channel) {
        try {
            cal = Calendar.getInstance();
            calendarCurrent = Calendar.getInstance();
            currentDate = dateFormat.format(calendarCurrent.getTime());
            timeFormat.format(calendarCurrent.getTime());

            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);

            currentTitle = null;
            currentDescription = null;
            currentStartTime = null;
            currentProgramTitle = null;
            nextStartTime = null;
            nextProgramTitle = null;
            shortEpgNow = "";
            Request<String> request = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray persons = new JSONObject(response).getJSONArray("epg_listings");
                        epgList.clear();
                        for(int i = 0 ; i < persons.length(); i++) {
                            Program program = Program.parseProgram(persons.getJSONObject(i), epgTimeFormat);
                            if (program != null)
                            {
                                if(i>1)
                                    break;
                                epgList.add(program);

                                if (i == 0) {
                                    currentTitle = program.startTime +" - "+ program.endTime + "     "+ program.title;
                                    currentDescription = program.description;
                                    currentStartTime = program.title;
                                    currentProgramTitle = program.startTime + " - " + program.endTime;
                                    syncProgressBars(program);
                                }
                                if(i==1){
                                    nextStartTime = program.title;
                                    nextProgramTitle = program.startTime + " - " + program.endTime;
                                }
                            }
                        }

                        if (HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi))
                            shortEpgTvAdapter.notifyDataSetChanged();
                        else
                            shortEpgAdapter.notifyDataSetChanged();

                        shortEpgList.invalidate();

                        if(currentProgram != null && currentDateTime != null && currentStartTime !=null && currentProgramTitle != null){
                            currentProgram.setText(currentStartTime);
                            currentDateTime.setText(currentProgramTitle);
                            shortEpgNow = currentStartTime;
                        }
                        else {
                            shortEpgNow = currentStartTime;
                            currentProgram.setText("");
                            currentDateTime.setText("");
                            if(progressBar != null) progressBar.setProgress(0);
                            if(progressBar2 != null) progressBar2.setProgress(0);
                        }

                        if (nextProgramText != null && nextDateTime != null && nextStartTime != null && nextProgramTitle != null) {
                            nextProgramText.setText(nextStartTime);
                            nextDateTime.setText(nextProgramTitle);
                        }
                        else {
                            nextProgramText.setText("");
                            nextDateTime.setText("");
                        }

                        if(epgText != null && currentTitle !=null) epgText.setText(currentTitle);
                        else epgText.setText("");

                        if(currentDescText != null && currentDescription !=null) currentDescText.setText(currentDescription);
                        else currentDescText.setText("");

                        try {
                            if (channel != null && adapter != null) {
                                channel.epgChannelId = shortEpgNow;
                                adapter.notifyDataSetChanged();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0F));
            request.setShouldCache(false);
            requestQueue.add(request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pre-API-26 twin of fetchShortEpg, parsing with Program.parseProgram and epgTimeFormat; the
     * empty, first-entry and row-title handling match that method step for step.
     */
    public final synchronized void fetchShortEpgCompat(String uri, Channel channel) {
        try {
            cal = Calendar.getInstance();
            calendarCurrent = Calendar.getInstance();
            currentDate = dateFormat.format(calendarCurrent.getTime());
            timeFormat.format(calendarCurrent.getTime());

            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);

            shortEpgTitle = null;
            shortEpgDescription = null;
            shortEpgNow = "";
            Request<String> request = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray persons = new JSONObject(response).getJSONArray("epg_listings");
                        epgList.clear();

                        if (persons.length() == 0) {
                            shortEpgNow = "";
                            epgText.setText("");
                            if(progressBar != null) progressBar.setProgress(0);
                            currentDescText.setText("");

                            if (HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi))
                                shortEpgTvAdapter.notifyDataSetChanged();
                            else
                                shortEpgAdapter.notifyDataSetChanged();

                            shortEpgList.invalidate();

                            channel.epgChannelId = "";
                            adapter.notifyDataSetChanged();
                        } else {

                            for (int i = 0; i < persons.length() && i <= 1; i++) {
                                Program program = Program.parseProgram(persons.getJSONObject(i), epgTimeFormat);

                                if (program != null) {
                                    epgList.add(program);
                                    if (i == 0) {
                                        shortEpgTitle = program.startTime + " - " + program.endTime + "     " + program.title;
                                        shortEpgDescription = program.description;
                                        shortEpgNow = program.title;
                                        syncProgressWithEpg(program, channel);
                                    }
                                }
                            }

                            if (HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi))
                                shortEpgTvAdapter.notifyDataSetChanged();
                            else
                                shortEpgAdapter.notifyDataSetChanged();

                            shortEpgList.invalidate();

                            if (epgText != null && shortEpgTitle != null) {
                                epgText.setText(shortEpgTitle);
                            } else {
                                shortEpgNow = "";
                                epgText.setText("");
                                if(progressBar != null) progressBar.setProgress(0);
                            }

                            if(currentDescText != null && shortEpgDescription !=null) currentDescText.setText(shortEpgDescription);
                            else currentDescText.setText("");

                            try {
                                if (channel != null && adapter != null) {
                                    channel.epgChannelId = shortEpgNow;
                                    adapter.notifyDataSetChanged();
                                    Log.d(TAG, "onResponse: "+channel.name+" "+shortEpgNow);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0F));
            request.setShouldCache(false);
            requestQueue.add(request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the History virtual category and plays name_to_go from it. History keys are
     * stored as AppConfig2.serverUser followed by the channel name; entries with another prefix,
     * or whose name is no longer in Channel.channelsByName, are skipped. The list is built newest
     * first by walking the stored vector from its end. If the list is empty or the name is absent,
     * it logs and falls back to loadDefaultCategory.
     */
    public final void restoreHistory(String name_to_go){
        try {
            int position = 0;
            favouriteMode = false;
            historyMode = true;
            chans.clear();
            // Id "1" and row 1 identify History in the category handlers.
            categoryId = "1";
            categoryName = "History";
            categoryNameView.setText("History");

            if (historyDb != null) {
                Vector<String> channels = historyDb.getLiveChHistory();
                for (int i = channels.size()-1; i >= 0 ; i--) {
                    String channel = channels.get(i);
                    // Prefix stripping example: with serverUser "u1", the entry "u1News" looks up
                    // the channel named "News".
                    if (channel.startsWith(AppConfig2.serverUser) && Channel.channelsByName.get(channel.substring(AppConfig2.serverUser.length())) != null) {
                        chans.add(Channel.channelsByName.get(channel.substring(AppConfig2.serverUser.length())));
                    }
                }

                if (chans != null && !chans.isEmpty()) {
                    if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE),displayMetrics.densityDpi))
                        adapter = new ChannelListAdapter(this, R.layout.text_item_androidtv, chans);
                    else
                        adapter = new ChannelListAdapter(this, R.layout.text_item7, chans);
                    adapter.notifyDataSetChanged();
                    chanList.setAdapter(adapter);

                    // Linear search; position ends as -1 when no channel name equals name_to_go.
                    while (true) {
                        if (position >= chans.size()) {
                            position = -1;
                            break;
                        }
                        if (chans.get(position).name.equals(name_to_go)) {
                            break;
                        }
                        position++;
                    }
                    if (position != -1) {
                        channelPosition = position;
                        // Row 1 of catList is History, matching the position == 1 branch of the
                        // category handlers.
                        catList.setSelection(1);
                        Channel selected = chans.get(position);
                        if (selected != null) {
                            chanList.setSelection(position);
                            // Full screen is entered before playChannel, as in
                            // updateRecent_OR_Fav.
                            enterFullScreen();
                            playChannel(selected);
                            try
                            {
                                channelIndex = position + 1;
                                channelCount = chans.size();
                                if(channelsCount != null) {
                                    channelsCount.setText("(" + (channelIndex) + " / " + channelCount + ")");
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            return;
                        }
                        Log.d(TAG,"His Fresh Load: 1");
                    }
                    else
                        Log.d(TAG,"His Fresh Load: 2");
                }
                else
                    Log.d(TAG,"His Fresh Load: 2");
            }
            else
                Log.d(TAG,"His Fresh Load: 5");
            loadDefaultCategory();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the shown channels with every channel in MediaLists.channelGroups whose name
     * contains filter, ignoring case. An empty filter leaves the list untouched; channelCount and
     * the counter text are not updated here.
     */
    public final void filterChannels(String filter)
    {
        try
        {
            if(filter.length() != 0){
                chans.clear();
                for (Channel chan : MediaLists.channelGroups) {
                    if (chan.name.toLowerCase().contains(filter.toLowerCase())) {
                        chans.add(chan);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds MediaLists.channelNames with the names of favourites present in the current
     * catalogue (same prefix rule as history). Only the argument "yes", ignoring case, also
     * refreshes the channel list so rows reflect the new favourites.
     */
    public final void updateFavouriteChIdsList(String s) {
        try {
            if (favouritesDb != null) {
                MediaLists.channelNames.clear();
                Log.d(TAG, "updateFavouriteChNameList: clear...");
                for (String channel : favouritesDb.getFavourites()) {
                    try {
                        if (channel.startsWith(AppConfig2.serverUser) && Channel.channelsByName.get(channel.substring(AppConfig2.serverUser.length())) != null) {
                            MediaLists.channelNames.add(Channel.channelsByName.get(channel.substring(AppConfig2.serverUser.length())).name);
                            Log.d(TAG, "updateFavouriteChNameList: please...");
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            if(s.equalsIgnoreCase("yes")){
                Log.d(TAG, "updateFavouriteChIdsList: called... " + MediaLists.channelNames.size());
                adapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: views must exist before the listeners that use them, the databases
     * before updateFavouriteChIdsList, getVideoSize before any player is created, and
     * updateRecent_OR_Fav comes last because it can start playback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Device class from a resource boolean; tablets also hide the action bar and system bars.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d(TAG, "onCreate 11: "+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // Separate layouts for TV and other devices; later code assumes both contain the same view
        // ids.
        if (HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi))
            setContentView(R.layout.activity_on_vlc_tv_player_tv);
        else
            setContentView(R.layout.activity_on_vlc_tv_player);

        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideSystemBars();
        }
        else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try
        {
            topView = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads the background asynchronously; a solid colour is shown while it loads
            // and if it fails.
            Glide.with(this).load(Integer.valueOf(R.drawable.live_tv_back)).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    topView.setBackground(resource);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    topView.setBackgroundColor(ContextCompat.getColor(ONVlcTvPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    topView.setBackgroundColor(ContextCompat.getColor(ONVlcTvPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        }
        catch (Exception e)
        {
            // If the Glide call throws, the solid colour is applied directly.
            topView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        DisplayMetrics metrics2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics2);
        Log.d(TAG, "metrics density: "+metrics2.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = (wm.getDefaultDisplay().getHeight());

        Log.d(TAG, "Height: "+screenHeight);

        // Snaps near-standard heights: e.g. 1200 becomes 1080 and 768 becomes 720, while 1440
        // stays as is.
        if (screenHeight > 1000 && screenHeight < 1400)
            screenHeight = 1080;
        else    if(screenHeight > 650 && screenHeight <800)
            screenHeight = 720;

        screenWidth = (wm.getDefaultDisplay().getWidth());

        Log.d(TAG, "Width: "+screenWidth);

        // Snaps near-standard widths: e.g. 1900 becomes 1920 and 1300 becomes 1280; other widths
        // are kept.
        if (screenWidth > 1850 && screenWidth < 2000)
            screenWidth = 1920;
        else    if(screenWidth > 1200 && screenWidth <1350)
            screenWidth = 1280;

        shortEpgList = (ListView) findViewById(R.id.short_epg);

        // The guide adapter wraps the shared epgList, so the fetch methods only need to notify it
        // after refilling the vector.
        if (HomeActivity.isTvDevice(uiModeManager,metrics2.densityDpi)) {
            shortEpgTvAdapter = new ShortEpgTvAdapter(epgList, this);
            shortEpgList.setAdapter(shortEpgTvAdapter);
        }
        else {
            shortEpgAdapter = new ShortEpgAdapter(epgList, this);
            shortEpgList.setAdapter(shortEpgAdapter);
        }

        // Not focusable, so D-pad navigation moves between the category and channel lists and
        // skips the guide list.
        shortEpgList.setFocusable(false);

        playingImg = (ImageView) findViewById(R.id.playing_sample_img);
        epgImg = (ImageView) findViewById(R.id.epg_sample_img);
        try {
            btnSearch = (Button) findViewById(R.id.search_button);
            btnSearch.setVisibility(View.INVISIBLE);
            // The search button starts invisible; ONVlcTvShowViewRunnable is posted after 1300 ms,
            // and the button's click and key listeners are delegated to the listener classes.
            new Handler().postDelayed(new ONVlcTvShowViewRunnable(this), 1300L);

            btnSearch.setOnClickListener(new ONVlcTvClickListener(this));

            btnSearch.setOnKeyListener(new ONVlcTvKeyListener(this));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        epgText = (TextView) findViewById(R.id.viewing_channel_program);
        currentDescText = (TextView) findViewById(R.id.viewing_channel_desc);
        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCount = (TextView) findViewById(R.id.channels_count);
        infoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        currentProgram = (TextView) findViewById(R.id.channel_full_program);
        categoryNameView = (TextView) findViewById(R.id.channels_category);
        currentDateTime = (TextView) findViewById(R.id.current_program_date_time);
        nextProgramText = (TextView) findViewById(R.id.channel_next_full_program);
        nextDateTime = (TextView) findViewById(R.id.next_program_date_time);
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        // Both bars use a 0–100 range, matching the percentages produced through
        // progressHelper.progressPercent.
        progressBar.setProgress(0);
        progressBar.setMax(100);

        progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);

        progressHelper = new TimeFormatter();
        TextView progressText = (TextView) findViewById(R.id.sec_forward);

        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);

        try {
            skipSelectionRestore = false;
            resultPending = false;
            // These two values form the path of the stream address built in playChannel.
            username = AppConfig2.portalKey;
            password = AppConfig2.deviceId;
            favouriteMode = false;
            categorySelectionStarted = false;

            // Shared static instance, created only if no earlier instance exists.
            if (favouritesDb == null) {
                favouritesDb = new FavouritesDb(this);
            }
            historyDb = new HistoryDb(this);
            recentChannelStore = new RecentChannelStore(this);

            // "no" rebuilds the favourite names without touching the channel adapter, which is not
            // created yet.
            updateFavouriteChIdsList("no");
            // Sets the windowed VLC size before any stream can start.
            getVideoSize();

            surfaceView = (SurfaceView) findViewById(R.id.surface);
            surfaceHolder = surfaceView.getHolder();
            // In windowed mode the surface takes no focus, so the D-pad stays on the lists;
            // enterFullScreen makes it focusable again.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);

            // Tapping the video toggles between full screen and the windowed layout.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!fullScreen){
                        enterFullScreen();
                    }
                    else
                    {
                        showVodNormalScreen();
                    }
                }
            });

            catList = (ListView) findViewById(R.id.cat_list);
            chanList = (ListView) findViewById(R.id.chan_list);
            sampleImage = (ImageView) findViewById(R.id.sample_img);
            resolutionText = (TextView) findViewById(R.id.channel_resolution);
            videoLayout = (RelativeLayout) findViewById(R.id.video_view_rl);

            try {
                vodDate = (TextView) findViewById(R.id.vod_date_time);
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                vodDate.setText(df.format(c.getTime()));
                // The clock is shown immediately, then setTime updates it every 20 seconds until
                // the screen is destroyed.
                new Handler().postDelayed(setTime, 20000L);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            dateFormat = new SimpleDateFormat(DATE_PATTERN);
            timeFormat = new SimpleDateFormat(TIME_PATTERN);

            // java.time types exist only from API 26, so zones and formatters are set up only
            // there; older devices go through the compat fetchers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serverTz = ZoneId.of(AppConfig2.timeZone);
                localTz = ZoneId.of(TimeZone.getDefault().getID());
                timeOnlyFormatter = DateTimeFormatter.ofPattern(TIME_PATTERN);
                dateOnlyFormatter = DateTimeFormatter.ofPattern(DATE_PATTERN);
                Log.d(TAG, "onCreate: "+AppConfig2.timeZone+" "+serverTz+" "+localTz);
            }

            catList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // D-pad right on the categories moves focus to the first channel. The search
                    // button loses focusability for 500 ms so the focus move cannot land on it.
                    // Returning false lets normal key handling continue.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            btnSearch.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    btnSearch.setFocusable(true);
                                }
                            }, 500L);
                            chanList.setSelection(0);
                            chanList.requestFocus();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });

            chanList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // D-pad left from the channels returns focus to the categories.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            catList.requestFocus();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            lastKeyTag = keyDownTag;

                            if(epgImg.getVisibility() == View.VISIBLE)
                            {
                                timeStamp = SystemClock.uptimeMillis();
                                return false;
                            }

                            stopDelayTask = false;
                            new Handler().postDelayed(delayTask, 100L);
                            timeStamp = SystemClock.uptimeMillis();

                            epgImg.setVisibility(View.VISIBLE);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            lastKeyTag = keyUpTag;
                            if(epgImg.getVisibility() == View.VISIBLE)
                            {
                                timeStamp = SystemClock.uptimeMillis();
                                return false;
                            }

                            stopDelayTask = false;
                            new Handler().postDelayed(delayTask, 100L);
                            timeStamp = SystemClock.uptimeMillis();

                            epgImg.setVisibility(View.VISIBLE);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    return false;
                }
            });

            // Rows 0 and 1 of this list are the Favourite and History entries; row n from 2 maps
            // to MediaLists.favoriteGroups at n - 2, as the click handlers assume.
            ArrayAdapter<String> catAdapter;
            if (HomeActivity.isTvDevice(uiModeManager,metrics2.densityDpi))
                catAdapter = new CategoryTvAdapter(this,MediaLists.getFavoriteGroupNames());
            else
                catAdapter = new CategoryCardAdapter(this,MediaLists.getFavoriteGroupNames());

            catList.setAdapter(catAdapter);
            // epgChecker first runs 3 s after creation and then reschedules itself every 8 s.
            new Handler().postDelayed(epgChecker, 3000L);

            // Moving through categories updates the header at once but loads channels only after
            // 500 ms without another move, through categoryDelayTask; the first callback only sets
            // categorySelectionStarted.
            catList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    try {
                        Log.d(TAG,"onItemSelected: catlist...");
                        TextView cat = (TextView) v.findViewById(R.id.cat_name);
                        if(cat !=null && categoryNameView != null) categoryNameView.setText("" + cat.getText().toString());

                        if (categorySelectionStarted) {
                            catSelectedPosition = position;

                            // While the indicator image is visible a debounce chain is already
                            // running, so only the timestamp is refreshed.
                            if (sampleImage.getVisibility() == View.VISIBLE)
                            {
                                timeStamp2 = SystemClock.uptimeMillis();
                            }
                            else
                            {
                                stopDelayTask2 = false;
                                new Handler().postDelayed(categoryDelayTask, 100L);
                                timeStamp2 = SystemClock.uptimeMillis();
                                sampleImage.setVisibility(View.VISIBLE);
                            }
                        }
                        categorySelectionStarted = true;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Click on a channel: in full screen it only leaves full screen; during a long press
            // it is ignored. Clicking the current channel plays it if no player exists, enters
            // full screen if it is playing, or resumes it if it is paused. Any other channel is
            // played.
            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                    try {
                        if (fullScreen) {
                            showVodNormalScreen();
                            return;
                        }
                        if (longPressing) {
                            return;
                        }
                        Channel clicked = chans.get(i);
                        // The same channel means equal number plus current name containing the
                        // clicked name, or names equal ignoring case, e.g. "News HD" contains
                        // "news".
                        if (clicked != null && currentChannel != null
                                && (currentChannel.number != null && currentChannel.number.equalsIgnoreCase(clicked.number) && currentChannel.name.toLowerCase().contains(clicked.name.toLowerCase())
                                || currentChannel.name.equalsIgnoreCase(clicked.name))) {
                            if (mediaPlayer == null) {
                                playChannel(clicked);
                            }
                            else if (mediaPlayer.isPlaying()) {
                                enterFullScreen();
                            }
                            else
                            {
                                mediaPlayer.play();
                            }
                            return;
                        }

                        Log.d("PlayerDebug","ijkVideoView Starts ");

                        // channelPosition is updated before playback so next and previous stepping
                        // start from this row.
                        channelPosition = i;
                        Channel channel = chans.get(i);
                        playChannel(channel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Selection only updates selectedChannel, the one-based counter and the header text;
            // playback starts on click.
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                    try {
                        Channel sch = chans.get(i);
                        selectedChannel = sch;
                        try
                        {
                            channelIndex = (i+1);
                            if(channelsCount != null) {
                                channelsCount.setText("(" + (channelIndex) + " / " + channelCount + ")");
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        viewingChannelText.setText(sch.name);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Long press opens a dialog that adds or removes a favourite, or removes a history
            // entry, depending on the current mode. Categories whose name contains the listed
            // terms are refused with a toast, and longPressing is cleared after 800 ms.
            // longPressing stays true until a dialog button clears it.
            chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                    longPressing = true;
                    if(categoryName.contains("adults") || categoryName.contains("adult") || categoryName.contains("ADULT") || categoryName.contains("ADULTS")
                            || categoryName.contains("xxx") || categoryName.contains("XXX") || categoryName.contains("porn") || categoryName.contains("PORN")
                            || categoryName.contains("18+") || categoryName.equalsIgnoreCase("FOR ADULTS") || categoryName.equalsIgnoreCase("ADULTS")){
                        Toast.makeText(ONVlcTvPlayerActivity.this,(getResources().getString(R.string.cannot_add_to_fav)),Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                longPressing = false;
                            }
                        },800L);

                        return true;
                    }

                    Channel channel = chans.get(i);
                    if (channel != null) {
                        selectedChannelName = channel.name;
                        final Dialog dialog = new Dialog(ONVlcTvPlayerActivity.this);

                        final View dialogBox = getLayoutInflater().inflate(R.layout.app_fav_dialog,null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogBox);
                        try
                        {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        TextView channelName = (TextView) dialogBox.findViewById(R.id.fav_text);
                        Button favButton = (Button) dialogBox.findViewById(R.id.dialog_okay);
                        Button cancelBtn = (Button) dialogBox.findViewById(R.id.dialog_cancel);
                        View.OnClickListener cancelListener;
                        // In History mode the dialog removes the channel from history and rebuilds
                        // chans newest first, using the same prefix rule as restoreHistory.
                        if(historyMode){
                            favButton.setText(getResources().getString(R.string.remove));
                            channelName.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_recents));
                            dialog.setCancelable(false);
                            favButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try
                                    {
                                        historyDb.removeLiveChHistory(AppConfig2.serverUser+selectedChannelName);
                                        chans.clear();
                                        Vector<String> recentIds = historyDb.getLiveChHistory();
                                        for (int i = recentIds.size()-1; i >= 0 ; i--) {
                                            String reId = recentIds.get(i);
                                            if (reId.startsWith(AppConfig2.serverUser)) {
                                                if (Channel.channelsByName.get(reId.substring(AppConfig2.serverUser.length())) != null)
                                                    chans.add(Channel.channelsByName.get(reId.substring(AppConfig2.serverUser.length())));
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        chanList.setSelection(0);

                                        try
                                        {
                                            channelIndex = (1);
                                            channelCount = chans.size();
                                            if(channelsCount != null) {
                                                channelsCount.setText(channelIndex + " / " + channelCount);
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }

                                        longPressing = false;
                                        if(dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try
                                    {
                                        longPressing = false;
                                        if(dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            };
                        }
                        else if (favouriteMode) {
                            favButton.setText(getResources().getString(R.string.remove));
                            channelName.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            favButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try
                                    {
                                        favouritesDb.removeFavourite(AppConfig2.serverUser+selectedChannelName);
                                        chans.clear();
                                        MediaLists.channelNames.clear();
                                        for (String favId : favouritesDb.getFavourites()) {
                                            if (favId.startsWith(AppConfig2.serverUser)) {
                                                if (Channel.channelsByName.get(favId.substring(AppConfig2.serverUser.length())) != null) {
                                                    chans.add(Channel.channelsByName.get(favId.substring(AppConfig2.serverUser.length())));
                                                    MediaLists.channelNames.add(Channel.channelsByName.get(favId.substring(AppConfig2.serverUser.length())).name);
                                                }
                                            }
                                        }

                                        Log.d(TAG,"onClick: "+chans.size());
                                        adapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        catList.clearFocus();
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                        longPressing = false;
                                        if(dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try
                                    {
                                        longPressing = false;
                                        if(dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            };
                        }
                        else {
                            Vector<String> favIds = favouritesDb.getFavourites();
                            // Favourite keys are AppConfig2.serverUser followed by the channel
                            // name, the same form used for history.
                            if (favIds.contains(AppConfig2.serverUser + selectedChannelName)) {
                                favButton.setText(getResources().getString(R.string.remove));
                                channelName.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_favourites));
                            } else {
                                favButton.setText(getResources().getString(R.string.add));
                                channelName.setText(getResources().getString(R.string.do_you_want_to_add_channel) + selectedChannelName + getResources().getString(R.string.to_favourite));
                            }
                            dialog.setCancelable(false);
                            favButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try
                                    {
                                        if (favouritesDb.getFavourites().contains(AppConfig2.serverUser + selectedChannelName)) {
                                            favouritesDb.removeFavourite(AppConfig2.serverUser + selectedChannelName);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                        } else {
                                            Log.d("PlayerDebug", "channel is added to Db " + AppConfig2.serverUser.length() + " " + AppConfig2.serverUser + selectedChannelName);
                                            favouritesDb.addFavourite(AppConfig2.serverUser + selectedChannelName);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                        }
                                        // "yes" makes updateFavouriteChIdsList refresh the channel
                                        // list after the change.
                                        updateFavouriteChIdsList("yes");
                                        longPressing = false;
                                        if(dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try
                                    {
                                        longPressing = false;
                                        if(dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            };
                        }
                        cancelBtn.setOnClickListener(cancelListener);
                        dialog.show();
                    }
                    return false;
                }
            });

            // Click on a category loads it at once, skipping the selection debounce; it does
            // nothing in full screen. Its body matches categoryDelayTask, using the clicked
            // position.
            catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (fullScreen) {
                            return;
                        }

                        catSelectedPosition = position;

                        channelsLoading= true;

                        chans.clear();

                        // Row 0 rebuilds the favourites from the database in stored order and
                        // refills MediaLists.channelNames.
                        if(position == 0)
                        {
                            categoryId = "0";
                            categoryName = "Favourite";
                            MediaLists.channelNames.clear();
                            favouriteMode = true;
                            historyMode = false;

                            for (String channel : favouritesDb.getFavourites()) {
                                try {
                                    if (channel.startsWith(AppConfig2.serverUser)) {
                                        if (Channel.channelsByName.get(channel.substring(AppConfig2.serverUser.length())) != null) {
                                            chans.add(Channel.channelsByName.get(channel.substring(AppConfig2.serverUser.length())));
                                            MediaLists.channelNames.add(Channel.channelsByName.get(channel.substring(AppConfig2.serverUser.length())).name);
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            adapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        }
                        else if (position == 1)
                        {
                            categoryId = "1";
                            categoryName = "History";
                            favouriteMode = false;
                            historyMode = true;

                            Vector<String> recentIds = historyDb.getLiveChHistory();

                            // History is read from the end of the stored vector, so the newest
                            // entry becomes row 0.
                            for (int i = recentIds.size()-1; i >= 0 ; i--) {
                                String reId = recentIds.get(i);
                                if (reId.startsWith(AppConfig2.serverUser)) {
                                    if (Channel.channelsByName.get(reId.substring(AppConfig2.serverUser.length())) != null)
                                        chans.add(Channel.channelsByName.get(reId.substring(AppConfig2.serverUser.length())));
                                }
                            }

                            adapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        }
                        else {
                            favouriteMode = false;
                            historyMode = false;
                            Log.d(TAG, "run: else called...");
                            // Real categories start at row 2; an out-of-range index throws and is
                            // caught by the outer handler.
                            Category category = MediaLists.favoriteGroups.get(position-2);

                            categoryId = category.categoryId;
                            categoryName = category.categoryName;
                            // Categories whose lowercase name contains these terms are shown only
                            // after showPinDialog accepts the PIN, so chans stays empty and the
                            // count reads 0 until then.
                            if(category.categoryName.toLowerCase().contains("adults") || category.categoryName.toLowerCase().contains("adult") || category.categoryName.toLowerCase().contains("top xxx")){
                                showPinDialog(category);
                            }
                            else
                            {
                                chans.addAll(category.channels);

                                adapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            }
                        }

                        try {
                            if(!chans.isEmpty())selectedChannel = chans.get(0) ;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        try
                        {
                            channelCount = chans.size();
                            if(channelsCount != null) {
                                // channelIndex keeps its previous value here; only the total
                                // changes.
                                channelsCount.setText("(" + (channelIndex) + " / " + channelCount + ")");
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Runs last so every view, adapter and listener exists before a stream is restored.
            updateRecent_OR_Fav();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Switches to full screen: the surface and its container fill the parent with zero margins and
     * the surface takes focus. The lists stop taking focus, so D-pad keys reach onKeyDown for
     * channel zapping. The VLC window size becomes the snapped screen size. The info overlay is
     * shown, or its timer refreshed if it is already visible, and hideInfoTask hides it after 5 s.
     */
    public void enterFullScreen() {
        DisplayMetrics metrics2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics2);

        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) surfaceView
                .getLayoutParams();

        relativeParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        relativeParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        relativeParams.alignWithParent = true;
        relativeParams.leftMargin = 0;
        relativeParams.topMargin = 0;
        relativeParams.rightMargin = 0;
        surfaceView.setLayoutParams(relativeParams);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        RelativeLayout.LayoutParams relativeParams2 = (RelativeLayout.LayoutParams) videoLayout
                .getLayoutParams();

        relativeParams2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        relativeParams2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        relativeParams2.alignWithParent = true;
        relativeParams2.leftMargin = 0;
        relativeParams2.topMargin = 0;
        relativeParams2.rightMargin = 0;

        videoLayout.setLayoutParams(relativeParams2);

        catList.setFocusable(false);
        chanList.setFocusable(false);
        fullScreen = true;

        try {
            videoBoxWidth = screenWidth;
            videoBoxHeight = screenHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a player only the stored size changes; startPlayer applies it when the next
        // stream starts.
        if(mediaPlayer != null){
            IVLCVout vlcVout = mediaPlayer.getVLCVout();
            if (vlcVout != null) {
                vlcVout.setWindowSize(videoBoxWidth, videoBoxHeight);
            }
        }

        if (infoLayout.getVisibility() == View.VISIBLE) {
            startCount = SystemClock.uptimeMillis();
        } else {
            stopInfoTask = false;
            new Handler().postDelayed(hideInfoTask, 1000L);
            startCount = SystemClock.uptimeMillis();
            infoLayout.setVisibility(View.VISIBLE);
        }
        hideSystemBars();
    }

    /**
     * Loads MediaLists.favoriteGroups at 0, which is catList row 2 after the two virtual rows,
     * builds a fresh adapter and plays its first channel in the windowed layout. An empty category
     * loads nothing to play; an empty group list throws and is caught.
     */
    public final void loadDefaultCategory()
    {
        try {
            chans.clear();
            catList.requestFocus();
            catList.setSelection(2);

            Category category = MediaLists.favoriteGroups.get(0);
            chans.addAll(category.channels);
            channelCount = category.channels.size();
            categoryId = category.categoryId;
            categoryName = category.categoryName;

            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi))
                adapter = new ChannelListAdapter(this, R.layout.text_item_androidtv, chans);
            else
                adapter = new ChannelListAdapter(this, R.layout.text_item7, chans);
            adapter.notifyDataSetChanged();
            chanList.setAdapter(adapter);

            Vector<Channel> categoryChannels = category.channels;
            if (categoryChannels != null && !categoryChannels.isEmpty()) {
                channelPosition  = 0;
                playChannel(category.channels.get(0));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts a channel: cancels pending replays, saves it as the recent channel, builds the stream
     * address and starts a ResolveStreamTask, then updates currentChannel, history, the header and
     * the logo. The full guide fetch is debounced by 700 ms through playingDelayTask, so fast
     * zapping fetches only for the channel that stays. A null channel only clears
     * pendingFullScreen.
     */
    public void playChannel(Channel channel) {
        if (channel != null) {
            if(progressBar2!=null) progressBar2.setProgress(0);
            handler.removeCallbacks(replayTask);
            String channel_name = channel.name;

            try {
                // Channels from categories whose name contains these terms are never saved, so the
                // next launch does not reopen them.
                if(recentChannelStore != null && categoryId !=null && categoryName != null && channel_name!=null
                        && !categoryName.toLowerCase().contains("adult") && !categoryName.toLowerCase().contains("xxx")
                        && !categoryName.toLowerCase().contains("porn") && !categoryName.contains("18+")) {
                    recentChannelStore.saveRecentChannel(categoryId,categoryName,channel_name);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            String streamId = channel.streamId;
            // Address layout example: host H, username k, password d and stream id 42 give
            // "H/k/d/42".
            String finalUrl = AppConfig2.serverHost + "/" + username + "/" + password + "/" + streamId;
            // Raising the generation before starting the thread invalidates any resolution still
            // running for an earlier channel.
            resolveGeneration++;
            new Thread(new ResolveStreamTask(this,finalUrl)).start();

            Log.d("PlayerDebug","ijkVideoView Actually Starts ");

            currentChannel = channel;

            try {
                // The indicator image marks a running playingDelayTask chain; while visible only
                // the timestamp moves forward.
                if(playingImg.getVisibility() == View.VISIBLE)
                {
                    timeStamp3 = SystemClock.uptimeMillis();
                }
                else
                {
                    stopDelayTask3 = false;
                    new Handler().postDelayed(playingDelayTask, 100L);
                    timeStamp3 = SystemClock.uptimeMillis();
                    playingImg.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try {
                addToHistory(channel.name);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            channelFullName.setText(channel.number + ". " + channel.name);

            try {
                // An empty icon address shows the placeholder drawable; a failed load falls back
                // to the same drawable.
                if(channel.streamIcon.isEmpty())
                {
                    Glide.with(this)
                            .load(Integer.valueOf(R.drawable.placefinal2))
                            .into(channelLogo);
                }
                else
                {
                    Glide.with(this)
                            .load(channel.streamIcon)
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2)
                            .into(channelLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(pendingFullScreen) enterFullScreen();
            Log.d("PlayerDebug","at the end of play LiveChannels ");
        }
        pendingFullScreen = false;
    }

    /**
     * Switches to the Favourite virtual category and plays name_to_go from it, in the order the
     * database returns favourites. MediaLists.channelNames is refilled alongside chans. Row 0 of
     * catList is selected, and the fallback is loadDefaultCategory as in restoreHistory.
     */
    public final void restoreFavourites(String name_to_go){
        try {
            favouriteMode = true;
            historyMode = false;
            chans.clear();
            MediaLists.channelNames.clear();
            categoryId = "0";
            categoryName = "Favourite";
            categoryNameView.setText("Favourite");

            if (favouritesDb != null) {
                for (String channel : favouritesDb.getFavourites()) {
                    try {
                        if (channel.startsWith(AppConfig2.serverUser) && Channel.channelsByName.get(channel.substring(AppConfig2.serverUser.length())) != null) {
                            chans.add(Channel.channelsByName.get(channel.substring(AppConfig2.serverUser.length())));
                            MediaLists.channelNames.add(Channel.channelsByName.get(channel.substring(AppConfig2.serverUser.length())).name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (chans != null && !chans.isEmpty()) {
                    if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE),displayMetrics.densityDpi))
                        adapter = new ChannelListAdapter(this, R.layout.text_item_androidtv, chans);
                    else
                        adapter = new ChannelListAdapter(this, R.layout.text_item7, chans);
                    adapter.notifyDataSetChanged();
                    chanList.setAdapter(adapter);

                    int position = -1;
                    for (int i = 0; i < chans.size(); i++) {
                        if (chans.get(i).name.equals(name_to_go)) {
                            position = i ;
                            break;
                        }
                    }
                    if (position != -1) {
                        channelPosition = position;
                        catList.setSelection(0);
                        Channel selected = chans.get(position);
                        if (selected != null) {
                            chanList.setSelection(position);
                            enterFullScreen();
                            playChannel(selected);
                            try
                            {
                                channelIndex = position + 1;
                                channelCount = chans.size();
                                if(channelsCount != null) {
                                    channelsCount.setText("(" + (channelIndex) + " / " + channelCount + ")");
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            return;
                        }
                        Log.d(TAG,"Fav Fresh Load: 1");
                    }
                    else
                        Log.d(TAG,"Fav Fresh Load: 2");
                }
                else
                    Log.d(TAG,"Fav Fresh Load: 2");
            }
            else
                Log.d(TAG,"Fav Fresh Load: 5");
            loadDefaultCategory();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets progressBar to the percentage of the programme already shown and stores it in
     * channel.progressTimer. All three times are parsed with HH:mm, so they share one calendar day
     * and only their order matters. If start contains "PM" and the current time "AM", the start is
     * taken as the previous day. An end before the start is treated as crossing midnight.
     */
    public final void syncProgressWithEpg(Program program, Channel channel) {
        if(program !=null && channel!=null){
            try
            {
                Calendar calendarNow = Calendar.getInstance();
                epgStart = String.valueOf(program.startTime);
                epgNow = simpleTimeFormat.format(calendarNow.getTime());
                epgEnd = String.valueOf(program.endTime);
                Date startTime = simpleTimeFormat.parse(epgStart);
                Date nowTime = simpleTimeFormat.parse(epgNow);
                Date endTime = simpleTimeFormat.parse(epgEnd);
                if((epgStart.contains("PM") || epgStart.contains("pm")) && (epgNow.contains("AM") || epgNow.contains("am"))){
                    // Program started before midnight and it is now after midnight: add a full day.
                    long difCurFromS = startTime.getTime() - nowTime.getTime();
                    int hours2 = (int) (difCurFromS / 3600000L);
                    int min2 = (int) (difCurFromS / 60000L) % 60;
                    long seconds = (int) (difCurFromS / 1000L) % 60;
                    String timeInString = hours2 + ":" + min2 + ":" + seconds;
                    // Cross-midnight elapsed time is start minus now plus 86400 seconds, and the
                    // duration also gets a full day added.
                    long elapsed = TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(min2) + seconds + 86400L;

                    long difCurStoEFromS = endTime.getTime() - startTime.getTime();
                    int durationHours = (int) (difCurStoEFromS / 3600000L);
                    int durationMinutes = (int) (difCurStoEFromS / 60000L) % 60;
                    long durationSeconds = (int) (difCurStoEFromS / 1000L) % 60;
                    long duration = (TimeUnit.HOURS.toSeconds(durationHours) + TimeUnit.MINUTES.toSeconds(durationMinutes) + durationSeconds + 86400L) * 1000L;

                    int progress = progressHelper.progressPercent(elapsed * 1000L, duration);
                    progressBar.setProgress(progress);
                    return;
                }

                // Splitting the difference into hours, minutes and seconds and adding them back
                // gives the same span truncated to whole seconds. Example: start 20:00, now 20:15,
                // end 21:00 gives 900 s of a 3600000 ms duration, so the bar is a quarter full. A
                // time before the start gives a negative elapsed value.
                long difCurFromS = nowTime.getTime() - startTime.getTime();
                int hours2 = (int) (difCurFromS / 3600000L);
                int min2 = (int) (difCurFromS / 60000L) % 60;
                long seconds = (int) (difCurFromS / 1000L) % 60;
                String timeInString = hours2 + ":" + min2 + ":" + seconds;
                long elapsed = TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(min2) + seconds;

                long difCurStoEFromS = endTime.getTime() - startTime.getTime();
                int durationHours = (int) (difCurStoEFromS / 3600000L);
                int durationMinutes = (int) (difCurStoEFromS / 60000L) % 60;
                long durationSeconds = (int) (difCurStoEFromS / 1000L) % 60;
                long duration = (TimeUnit.HOURS.toSeconds(durationHours) + TimeUnit.MINUTES.toSeconds(durationMinutes) + durationSeconds) * 1000L;

                long elapsedMillis = elapsed * 1000L;
                int progress;
                // A negative duration means the programme ends after midnight. "24:00" parses
                // leniently to the next day's 00:00, so the total is (midnight - start) + (end -
                // 00:00). Example: 23:00 to 01:00 at 23:30 gives 1 h + 1 h = 2 h, with 30 minutes
                // elapsed.
                if (duration < 0L) {
                    // Program runs past midnight.
                    Date date1 = simpleTimeFormat.parse("24:00");
                    Date date2 = simpleTimeFormat.parse("00:00");
                    long difference = date1.getTime() - startTime.getTime();
                    long totalDifference = endTime.getTime() - date2.getTime() + difference;
                    progress = progressHelper.progressPercent(elapsedMillis, totalDifference);
                }
                else {
                    progress = progressHelper.progressPercent(elapsedMillis, duration);
                }
                progressBar.setProgress(progress);
                channel.progressTimer = progress;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same arithmetic as syncProgressWithEpg for the full info panel: the result goes to
     * progressBar in each branch and to progressBar2 at the end, and nothing is stored on a
     * channel.
     */
    public final void syncProgressBars(Program program)
    {
        if(program !=null){
            try
            {
                Calendar calendarNow = Calendar.getInstance();
                epgStart = String.valueOf(program.startTime);
                epgNow = simpleTimeFormat.format(calendarNow.getTime());
                epgEnd = String.valueOf(program.endTime);
                Date startTime = simpleTimeFormat.parse(epgStart);
                Date nowTime = simpleTimeFormat.parse(epgNow);
                Date endTime = simpleTimeFormat.parse(epgEnd);
                int progress;
                if((epgStart.contains("PM") || epgStart.contains("pm")) && (epgNow.contains("AM") || epgNow.contains("am"))){
                    // Program started before midnight and it is now after midnight: add a full day.
                    long difCurFromS = startTime.getTime() - nowTime.getTime();
                    int hours2 = (int) (difCurFromS / 3600000L);
                    int min2 = (int) (difCurFromS / 60000L) % 60;
                    long seconds = (int) (difCurFromS / 1000L) % 60;
                    String timeInString = hours2 + ":" + min2 + ":" + seconds;
                    long elapsed = TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(min2) + seconds + 86400L;

                    long difCurStoEFromS = endTime.getTime() - startTime.getTime();
                    int durationHours = (int) (difCurStoEFromS / 3600000L);
                    int durationMinutes = (int) (difCurStoEFromS / 60000L) % 60;
                    long durationSeconds = (int) (difCurStoEFromS / 1000L) % 60;
                    long duration = (TimeUnit.HOURS.toSeconds(durationHours) + TimeUnit.MINUTES.toSeconds(durationMinutes) + durationSeconds + 86400L) * 1000L;

                    progress = progressHelper.progressPercent(elapsed * 1000L, duration);
                    progressBar.setProgress(progress);
                }
                else {
                    long difCurFromS = nowTime.getTime() - startTime.getTime();
                    int hours2 = (int) (difCurFromS / 3600000L);
                    int min2 = (int) (difCurFromS / 60000L) % 60;
                    long seconds = (int) (difCurFromS / 1000L) % 60;
                    String timeInString = hours2 + ":" + min2 + ":" + seconds;
                    long elapsed = TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(min2) + seconds;

                    long difCurStoEFromS = endTime.getTime() - startTime.getTime();
                    int durationHours = (int) (difCurStoEFromS / 3600000L);
                    int durationMinutes = (int) (difCurStoEFromS / 60000L) % 60;
                    long durationSeconds = (int) (difCurStoEFromS / 1000L) % 60;
                    long duration = (TimeUnit.HOURS.toSeconds(durationHours) + TimeUnit.MINUTES.toSeconds(durationMinutes) + durationSeconds) * 1000L;

                    long elapsedMillis = elapsed * 1000L;
                    if (duration < 0L) {
                        // Program runs past midnight.
                        Date date1 = simpleTimeFormat.parse("24:00");
                        Date date2 = simpleTimeFormat.parse("00:00");
                        long difference = date1.getTime() - startTime.getTime();
                        long totalDifference = endTime.getTime() - date2.getTime() + difference;
                        progress = progressHelper.progressPercent(elapsedMillis, totalDifference);
                        progressBar.setProgress(progress);
                    }
                    else {
                        progress = progressHelper.progressPercent(elapsedMillis, duration);
                        progressBar.setProgress(progress);
                    }
                }

                // Reached by both branches, so the panel's second bar always matches progressBar.
                progressBar2.setProgress(progress);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs before onCreate, when no view exists yet; the Runnables built here read fields only
     * when they run, so they are posted only after onCreate has filled the views.
     */
    public ONVlcTvPlayerActivity() {
        new Handler();
        videoWidth = 0;
        videoHeight = 0;
        keyUpTag = "keyUpPress";
        keyDownTag = "keyDownPress";
        lastKeyTag = "";
        // Polls every 100 ms until 700 ms have passed since the last up or down key, then hides
        // epgImg and requests the short guide for the selected row. The row comes from
        // chanList.getSelectedItemPosition, and each branch bounds-checks it before indexing
        // chans. The request goes through fetchShortEpg on API 26 and later, or
        // fetchShortEpgCompat below that.
        delayTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if ((SystemClock.uptimeMillis() - timeStamp) > 700L) {
                        stopDelayTask = true;
                        epgImg.setVisibility(View.GONE);
                        try {
                            if (lastKeyTag.equals(keyDownTag)) {
                                if(chanList == null)
                                    return;
                                int pos = chanList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (chans == null || chans.isEmpty() || pos >= chans.size())
                                        return;
                                    // Guide request: serverUser plus apiPathTertiary, with the
                                    // credentials, action get_short_epg, the stream id and a limit
                                    // of 50 as query parameters.
                                    String url = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + chans.get(pos).streamId + "&limit=50";
                                    fetchShortEpg(url,chans.get(pos));
                                } else {
                                    if (chans == null || chans.isEmpty() || pos >= chans.size())
                                        return;
                                    String url = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + chans.get(pos).streamId + "&limit=50";
                                    fetchShortEpgCompat(url,chans.get(pos));
                                }
                            }
                            else
                            {
                                if(chanList == null)
                                    return;
                                int pos = chanList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (chans == null || chans.isEmpty() || pos < 0)
                                        return;
                                    String url = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + chans.get(pos).streamId + "&limit=50";
                                    fetchShortEpg(url,chans.get(pos));
                                } else {
                                    if (chans == null || chans.isEmpty() || pos < 0)
                                        return;
                                    String url = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + chans.get(pos).streamId + "&limit=50";
                                    fetchShortEpgCompat(url,chans.get(pos));
                                }
                            }
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    } else if (!stopDelayTask) {
                        // Still within the quiet period: poll again unless the chain was stopped.
                        new Handler().postDelayed(delayTask,100L);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Fires 700 ms after the last playChannel and requests the full guide for currentChannel,
        // filling the info panel through fetchEpg or fetchEpgCompat.
        playingDelayTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if ((SystemClock.uptimeMillis() - timeStamp3) > 700L) {
                        stopDelayTask3 = true;
                        playingImg.setVisibility(View.GONE);
                        try {
                            String uri = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                fetchEpg(uri, currentChannel);
                            } else {
                                fetchEpgCompat(uri, currentChannel);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (!stopDelayTask3) {
                        new Handler().postDelayed(playingDelayTask, 100L);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        chans = new Vector<>();
        handler = new Handler();
        // Restarts the current channel; playChannel removes pending posts of this task before each
        // start.
        replayTask = new Runnable() {
            @Override
            public void run() {
                playChannel(currentChannel);
            }
        };
        skipSelectionRestore = false;
        channelPosition = -1;
        longPressing = false;
        favouriteMode = false;
        historyMode = false;
        selectedChannelName = "";
        channelIndex = 0;
        // Loads the category at catSelectedPosition once 500 ms pass with no new category
        // selection. It hides sampleImage and rebuilds chans with the same three cases as the
        // category click handler. It does nothing in full screen.
        categoryDelayTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if ((SystemClock.uptimeMillis() - timeStamp2) <= 500L) {
                        if (!stopDelayTask2) {
                            new Handler().postDelayed(categoryDelayTask,100L);
                        }
                        return;
                    }
                    stopDelayTask2 = true;
                    sampleImage.setVisibility(View.GONE);

                    try {
                        if(fullScreen) return;

                        channelsLoading= true;

                        chans.clear();

                        if(catSelectedPosition == 0)
                        {
                            categoryId = "0";
                            categoryName = "Favourite";
                            MediaLists.channelNames.clear();
                            favouriteMode = true;
                            historyMode = false;

                            for (String channel : favouritesDb.getFavourites()) {
                                try {
                                    if (channel.startsWith(AppConfig2.serverUser)) {
                                        if (Channel.channelsByName.get(channel.substring(AppConfig2.serverUser.length())) != null) {
                                            chans.add(Channel.channelsByName.get(channel.substring(AppConfig2.serverUser.length())));
                                            MediaLists.channelNames.add(Channel.channelsByName.get(channel.substring(AppConfig2.serverUser.length())).name);
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            adapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        }
                        else if (catSelectedPosition == 1)
                        {
                            categoryId = "1";
                            categoryName = "History";
                            favouriteMode = false;
                            historyMode = true;

                            Vector<String> recentIds = historyDb.getLiveChHistory();

                            for (int i = recentIds.size()-1; i >= 0 ; i--) {
                                String reId = recentIds.get(i);
                                if (reId.startsWith(AppConfig2.serverUser)) {
                                    if (Channel.channelsByName.get(reId.substring(AppConfig2.serverUser.length())) != null)
                                        chans.add(Channel.channelsByName.get(reId.substring(AppConfig2.serverUser.length())));
                                }
                            }

                            adapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        }
                        else {
                            favouriteMode = false;
                            historyMode = false;
                            Log.d(TAG, "run: else called...");
                            // Same row-to-group mapping as the click handler: row n uses
                            // favoriteGroups at n - 2.
                            Category category = MediaLists.favoriteGroups.get(catSelectedPosition-2);

                            categoryId = category.categoryId;
                            categoryName = category.categoryName;
                            if(category.categoryName.toLowerCase().contains("adults") || category.categoryName.toLowerCase().contains("adult") || category.categoryName.toLowerCase().contains("top xxx")){
                                showPinDialog(category);
                            }
                            else
                            {
                                chans.addAll(category.channels);

                                adapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed load stops here, leaving selectedChannel and the counter
                        // untouched.
                        return;
                    }

                    try {
                        if(!chans.isEmpty())selectedChannel = chans.get(0) ;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        channelCount = chans.size();
                        if(channelsCount != null) {
                            channelsCount.setText("(" + (channelIndex) + " / " + channelCount + ")");
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Writes the current HH:mm into vodDate and reposts itself every 20 s until destroyed is
        // set.
        setTime = new Runnable() {
            @Override
            public void run() {
                try {
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm");

                    if (vodDate != null) {
                        vodDate.setText(df.format(c.getTime()));
                    }
                    if(!destroyed)
                        new Handler().postDelayed(setTime, 20000L);
                }
                catch (Exception e)
                {
                    Log.d("PlayerDebug", "Exception in setTime");
                }
            }
        };
        stopInfoTask = false;
        // Checks once a second; after more than 5000 ms since startCount it hides the overlay.
        // Each zap in full screen refreshes startCount, which keeps the overlay up.
        hideInfoTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (SystemClock.uptimeMillis() - startCount > 5000L) {
                        stopInfoTask = true;
                        if (infoLayout != null) {
                            infoLayout.setVisibility(View.GONE);
                        }
                        resetOverlay();
                    } else if (!stopInfoTask) {
                        new Handler().postDelayed(hideInfoTask, 1000L);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        epgList = new Vector<>();
        shortEpgTitle = null;
        shortEpgDescription = null;
        epgTimeFormat = new SimpleDateFormat(TIME_PATTERN);
        simpleTimeFormat = new SimpleDateFormat(TIME_PATTERN);
        // Every 8 s, while a channel plays and the guide holds entries, this updates progressBar2
        // and epgDuration from the first programme. When that programme's end time equals the
        // current HH:mm, it requests a fresh guide; since it runs every 8 s, each run within that
        // minute matches again.
        epgChecker = new Runnable() {
            @Override
            public void run() {
                try {
                    if(currentChannel != null && epgList != null && !epgList.isEmpty()){
                        Calendar calendarNow = Calendar.getInstance();
                        if(epgList.get(0).endTime.equalsIgnoreCase(simpleTimeFormat.format(calendarNow.getTime()))){
                            Log.d(TAG, "run: update please...");
                            String uri = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                fetchEpg(uri,currentChannel);
                            } else {
                                fetchEpgCompat(uri,currentChannel);
                            }
                        }
                        if (!epgList.isEmpty()) {
                            epgStart = String.valueOf(epgList.get(0).startTime);
                            epgNow = simpleTimeFormat.format(calendarNow.getTime());
                            epgEnd = String.valueOf(epgList.get(0).endTime);
                            Date startTime = simpleTimeFormat.parse(epgStart);
                            Date nowTime = simpleTimeFormat.parse(epgNow);
                            Date endTime = simpleTimeFormat.parse(epgEnd);
                            int progress;
                            // Same day-wrap rule as syncProgressWithEpg: a PM start with an AM
                            // current time adds a full day to both elapsed time and duration.
                            if((epgStart.contains("PM") || epgStart.contains("pm")) && (epgNow.contains("AM") || epgNow.contains("am"))){
                                // Program started before midnight and it is now after midnight: add a full day.
                                long difCurFromS = startTime.getTime() - nowTime.getTime();
                                int hours2 = (int) (difCurFromS / 3600000L);
                                int min2 = (int) (difCurFromS / 60000L) % 60;
                                long seconds = (int) (difCurFromS / 1000L) % 60;
                                String timeInString = hours2 + ":" + min2 + ":" + seconds;
                                long elapsed = TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(min2) + seconds + 86400L;

                                long difCurStoEFromS = endTime.getTime() - startTime.getTime();
                                int durationHours = (int) (difCurStoEFromS / 3600000L);
                                int durationMinutes = (int) (difCurStoEFromS / 60000L) % 60;
                                long durationSeconds = (int) (difCurStoEFromS / 1000L) % 60;
                                long duration = (TimeUnit.HOURS.toSeconds(durationHours) + TimeUnit.MINUTES.toSeconds(durationMinutes) + durationSeconds + 86400L) * 1000L;

                                epgDuration = duration;
                                progress = progressHelper.progressPercent(elapsed * 1000L, duration);
                            }
                            else {
                                long difCurFromS = nowTime.getTime() - startTime.getTime();
                                int hours2 = (int) (difCurFromS / 3600000L);
                                int min2 = (int) (difCurFromS / 60000L) % 60;
                                long seconds = (int) (difCurFromS / 1000L) % 60;
                                String timeInString = hours2 + ":" + min2 + ":" + seconds;
                                long elapsed = TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(min2) + seconds;

                                long difCurStoEFromS = endTime.getTime() - startTime.getTime();
                                int durationHours = (int) (difCurStoEFromS / 3600000L);
                                int durationMinutes = (int) (difCurStoEFromS / 60000L) % 60;
                                long durationSeconds = (int) (difCurStoEFromS / 1000L) % 60;
                                long duration = (TimeUnit.HOURS.toSeconds(durationHours) + TimeUnit.MINUTES.toSeconds(durationMinutes) + durationSeconds) * 1000L;

                                long elapsedMillis = elapsed * 1000L;
                                // Same past-midnight total as syncProgressWithEpg, e.g. 23:00 to
                                // 01:00 gives 2 h.
                                if (duration < 0L) {
                                    // Program runs past midnight.
                                    Date date1 = simpleTimeFormat.parse("24:00");
                                    Date date2 = simpleTimeFormat.parse("00:00");
                                    long difference = date1.getTime() - startTime.getTime();
                                    long totalDifference = endTime.getTime() - date2.getTime() + difference;
                                    epgDuration = totalDifference;
                                    progress = progressHelper.progressPercent(elapsedMillis, totalDifference);
                                }
                                else {
                                    epgDuration = duration;
                                    progress = progressHelper.progressPercent(elapsedMillis, duration);
                                }
                            }
                            progressBar2.setProgress(progress);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Rescheduled outside the try so a parsing failure does not end the chain; it
                // stops only once destroyed is set.
                if(!destroyed)
                    new Handler().postDelayed(epgChecker, 8000L);
            }
        };
        // The listener holds the activity only through a WeakReference.
        playerListener = new PlayerEventListener(this);
    }

    /**
     * Steps one row up in chans and plays it; at row 0, or with no row yet, it replays the current
     * channel. In full screen it shows or refreshes the info overlay.
     */
    public void playPreviousChannel() {
        try{
            Channel previous;
            if (channelPosition - 1 >= 0) {
                channelPosition--;
                previous = chans.get(channelPosition);
            } else {
                previous = currentChannel;
            }
            playChannel(previous);

            if (fullScreen) {
                if (infoLayout.getVisibility() == View.VISIBLE) {
                    startCount = SystemClock.uptimeMillis();
                } else {
                    stopInfoTask = false;
                    new Handler().postDelayed(hideInfoTask, 1000L);
                    startCount = SystemClock.uptimeMillis();
                    infoLayout.setVisibility(View.VISIBLE);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns at once when no LibVLC instance exists. Otherwise it stops playback, removes this
     * activity's vout callback and detaches the views, then releases the player before its LibVLC
     * instance.
     */
    public final void releasePlayer() {
        if (libvlc == null)
            return;
        mediaPlayer.stop();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mediaPlayer.release();
        mediaPlayer = null;
        libvlc.release();
        libvlc = null;
    }

    /**
     * Windowed VLC size in pixels: 515 x 290 dp on TV devices, 622 x 350 dp otherwise, e.g.
     * density 2.0 gives 1244 x 700 pixels on a non-TV device.
     */
    public final void getVideoSize() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                videoBoxWidth = (int) (metrics.density * 515.0F);
                videoBoxHeight = (int) (metrics.density * 290.0F);
            } else {
                videoBoxWidth = (int) (metrics.density * 622.0F);
                videoBoxHeight = (int) (metrics.density * 350.0F);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for search text in a TV or touch layout; empty text only shows a toast, anything else
     * closes the dialog and passes the text to filterChannels.
     */
    public void showSearchDialog(){
        try {
            final Dialog dialog = new Dialog(this);

            final View dialogBox;
            if (HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
                dialogBox = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            }
            else
                dialogBox = getLayoutInflater().inflate(R.layout.live_search_dialog, null);

            final EditText text_edit = (EditText) dialogBox.findViewById(R.id.search_et);
            Button search_button = (Button) dialogBox.findViewById(R.id.search_ok_button);
            Button search_cancel = (Button) dialogBox.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogBox);
            try
            {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            search_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (text_edit != null && text_edit.getText().toString().isEmpty()) {
                        Toast.makeText(ONVlcTvPlayerActivity.this, (getResources().getString(R.string.no_text_found_to_search)), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        filterChannels(text_edit.getText().toString());
                    }
                }
            });

            search_cancel.setOnClickListener(new View.OnClickListener() {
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
     * Asks for a PIN before showing a restricted category. An exact match with AppConfig2.pinCode
     * appends the category's channels to chans and closes the dialog; cancelling leaves the list
     * empty.
     */
    public void showPinDialog(Category category) {
        try {
            final Dialog dialog = new Dialog(this);

            final View dialogBox = getLayoutInflater().inflate(R.layout.lock_dialog, null);

            final EditText text_edit = (EditText) dialogBox.findViewById(R.id.lock_et);
            Button search_button = (Button) dialogBox.findViewById(R.id.lock_ok_button);
            Button search_cancel = (Button) dialogBox.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogBox);
            try
            {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            search_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (text_edit.getText().toString().equalsIgnoreCase("") || text_edit.getText().toString().isEmpty() ) {
                        Toast.makeText(ONVlcTvPlayerActivity.this, (getResources().getString(R.string.field_cannot_empty)), Toast.LENGTH_SHORT).show();
                    } else if (!text_edit.getText().toString().equals(AppConfig2.pinCode)){
                        Toast.makeText(ONVlcTvPlayerActivity.this, (getResources().getString(R.string.incorrect_pin)), Toast.LENGTH_SHORT).show();
                    } else {
                        chans.addAll(category.channels);

                        adapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            });

            search_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds the channel to live history under the serverUser-prefixed key unless that key is
     * already present or the current category name contains a restricted term. A null categoryName
     * throws and is caught.
     */
    public final void addToHistory(String channelName) {
        try
        {
            if(historyDb !=null
                    && !categoryName.toLowerCase().contains("adult") && !categoryName.toLowerCase().contains("xxx")
                    && !categoryName.toLowerCase().contains("porn") && !categoryName.contains("18+")
                    && !historyDb.getLiveChHistory().contains(AppConfig2.serverUser + channelName)) {
                historyDb.addLiveChHistory(AppConfig2.serverUser + channelName);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        // Wraps the base context with LocaleHelper so resources use its locale.
        super.attachBaseContext(app.util.LocaleHelper.wrap(context));
    }

    // Follows a single redirect by hand so the player receives the final stream address.
    public String resolveRedirect(String targetUrl) {
        try {
            URL url = new URL(targetUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The same user agent string is given to LibVLC in startPlayer, so the resolved
            // address is requested with it both times.
            conn.setRequestProperty("User-Agent", "cardimumtea");
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            conn.setReadTimeout(5000);

            int status = conn.getResponseCode();
            Log.v(TAG," - Status: "+status);

            switch (status) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    String newLocation = conn.getHeaderField("Location");
                    if (newLocation.startsWith("/")) {
                        newLocation = url.getProtocol() + "://" + url.getAuthority() + newLocation;
                    }
                    targetUrl = newLocation;
                    break;
                case 200:
                    break;
                default:
                    Log.d(TAG,"- default call...");
                    break;
            }

            conn.disconnect();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return targetUrl;
    }

    /**
     * Builds a fresh LibVLC instance and player for each stream after releasing the previous one.
     * It attaches surfaceView with the current window size and this activity as vout callback,
     * then plays url. A null url leaves the current player untouched.
     */
    public final void startPlayer(String url) {
        if (url != null) {
            try {
                releasePlayer();

                ArrayList<String> options = new ArrayList<>();
                options.add("--aout=opensles");
                options.add("--audio-time-stretch");
                options.add("-vvv");
                options.add("--vout=android-display");
                libvlc = new LibVLC(this,options);
                surfaceHolder.setKeepScreenOn(true);

                libvlc.setUserAgent("User-Agent","cardimumtea");
                libvlc.setUserAgent("X-User-Agent","cardimumtea");

                // playerListener was created in the constructor and is reused for every new
                // player.
                mediaPlayer = new MediaPlayer(libvlc);
                mediaPlayer.setEventListener(playerListener);
                mediaPlayer.setAspectRatio("16:9");

                final IVLCVout vout = mediaPlayer.getVLCVout();
                vout.setVideoView(surfaceView);
                vout.setWindowSize(videoBoxWidth,videoBoxHeight);
                vout.addCallback(this);
                vout.attachViews(this);

                Media m = new Media(libvlc, Uri.parse(url));

                mediaPlayer.setMedia(m);
                // The player keeps its own reference to the media, so the local one is released
                // right after setMedia.
                m.release();

                mediaPlayer.play();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Clears resultPending and restarts the current channel when this request code returns.
        if (requestCode == 12219) {
            resultPending = false;
            playChannel(currentChannel);
        }
    }

    @Override
    public void onDestroy() {
        surfaceHolder = null;
        // Set before releasing the player so pending resolutions and the self-posting tasks stop.
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full screen, D-pad up plays the next row and D-pad down the previous one; the event
        // still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullScreen) {
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullScreen) {
            playPreviousChannel();
        }
        // Back in full screen first hides a visible overlay, then on a second press returns to the
        // windowed layout. Outside full screen it finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullScreen) {
                if (infoLayout.getVisibility() == View.VISIBLE) {
                    infoLayout.setVisibility(View.GONE);
                } else {
                    showVodNormalScreen();
                }
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try
        {
            // Shows the visible size reported by VLC, or blank when either side is 0.
            if (resolutionText != null) {
                videoWidth = visibleWidth;
                videoHeight = visibleHeight;
                Log.d(TAG,"onNewVideoLayout: "+videoWidth +" "+videoHeight );
                if(videoWidth != 0 && videoHeight != 0)
                    resolutionText.setText(videoWidth + " x " + videoHeight);
                else
                    resolutionText.setText("");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Raising the generation discards any resolution still running, so no player starts
            // while the screen is paused.
            resolveGeneration++;
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        try {
            // Playback restarts on return unless resultPending is set; categories named exactly
            // "FOR ADULTS" or "ADULTS", ignoring case, load the default category instead.
            if (!resultPending && currentChannel != null) {
                if (categoryName != null && (categoryName.equalsIgnoreCase("FOR ADULTS") || categoryName.equalsIgnoreCase("ADULTS"))) {
                    loadDefaultCategory();
                    return;
                }
                playChannel(currentChannel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {
    }

    /**
     * Returns to the windowed layout. It restores the list selection to channelPosition unless
     * skipSelectionRestore is set, and shrinks surface and container to the device's dp box (515 x
     * 290 on TV, 622 x 350 otherwise). It hides the overlay, gives focus back to the lists, and
     * resizes the VLC window to the windowed size from getVideoSize.
     */
    public void showVodNormalScreen(){
        if (!skipSelectionRestore) {
            try {
                if (channelPosition < chans.size()) {
                    chanList.setSelection(channelPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        skipSelectionRestore = false;

        UiModeManager modeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        RelativeLayout.LayoutParams lp;
        if (HomeActivity.isTvDevice(modeManager,displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            lp.width  = (int) (metrics.density * 515.0F);
            lp.height = (int) (metrics.density * 290.0F);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            lp.width  = (int) (metrics.density * 622.0F);
            lp.height = (int) (metrics.density * 350.0F);
        }
        infoLayout.setVisibility(View.GONE);

        surfaceView.setLayoutParams(lp);
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        if (HomeActivity.isTvDevice(modeManager,displayMetrics.densityDpi))
        {
            lp2.width = (int)(515.0F * displayMetrics.density);
            lp2.height = (int)(displayMetrics.density * 290.0F);
        }
        else
        {
            lp2.width  = (int) (622.0F * displayMetrics.density);
            lp2.height = (int) (displayMetrics.density * 350.0F);
        }

        videoLayout.setLayoutParams(lp2);

        catList.setFocusable(true);
        chanList.setFocusable(true);
        fullScreen = false;
        chanList.requestFocus();
        hideSystemBars();
        getVideoSize();

        if(mediaPlayer != null){
            IVLCVout vlcVout = mediaPlayer.getVLCVout();
            if (vlcVout != null) {
                vlcVout.setWindowSize(videoBoxWidth,videoBoxHeight);
            }
        }
    }

    public void hideSystemBars() {
        HomeActivity.hideSystemUi(this);
    }

    public final void resetOverlay() {
    }

    public void playNextChannel() {
        try{
            Channel next;
            if (channelPosition + 1 < chans.size()) {
                channelPosition++;
                next = chans.get(channelPosition);
            } else {
                next = currentChannel;
            }
            playChannel(next);

            if (fullScreen) {
                if (infoLayout.getVisibility() == View.VISIBLE) {
                    startCount = SystemClock.uptimeMillis();
                } else {
                    stopInfoTask = false;
                    new Handler().postDelayed(hideInfoTask, 1000L);
                    startCount = SystemClock.uptimeMillis();
                    infoLayout.setVisibility(View.VISIBLE);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles player events: Playing shows the current video track's size in resolutionText,
     * EndReached releases the player, and EncounteredError shows the stream error toast.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener {

        public WeakReference<ONVlcTvPlayerActivity> owner;

        @Override
        public void onEvent(MediaPlayer.Event event) {
            ONVlcTvPlayerActivity player = owner.get();
            switch(event.type) {
                case MediaPlayer.Event.Playing:
                    try
                    {
                        // Reads the outer activity's mediaPlayer, which is the player this
                        // listener is attached to.
                        Media.VideoTrack vtrack= mediaPlayer.getCurrentVideoTrack();
                        if(vtrack != null)
                        {
                            int vWidth = vtrack.width;
                            int vHeight = vtrack.height;
                            Log.d(TAG,"ssf: sdfa"+ vtrack.width);
                            resolutionText.setText(vWidth + " x "+vHeight);
                        }
                        else
                        {
                            resolutionText.setText("");
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case MediaPlayer.Event.EndReached:
                    player.releasePlayer();
                    break;
                case MediaPlayer.Event.EncounteredError:
                    resetOverlay();
                    Toast.makeText(player,(getResources().getString(R.string.stream_error)),Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

        public PlayerEventListener(ONVlcTvPlayerActivity activity) {
            owner = new WeakReference<>(activity);
        }
    }

    /**
     * Resolves the stream address off the UI thread, since Android does not allow network calls on
     * the main thread. It then posts startPlayer back to the UI thread.
     */
    public class ResolveStreamTask implements Runnable {
        public ONVlcTvPlayerActivity host;
        public String targetUrl;
        /**
         * Captured when the task is built, just after playChannel raised resolveGeneration, so it
         * identifies that request.
         */
        private final int generation = resolveGeneration;

        public ResolveStreamTask(ONVlcTvPlayerActivity activity, String targetUrl) {
            host = activity;
            this.targetUrl = targetUrl;
        }

        @Override
        public void run() {
            String resolved = resolveRedirect(targetUrl);
            host.runOnUiThread(() -> {
                // Starts playback only if no newer channel or onPause has raised the generation
                // and the activity has not been destroyed.
                if (generation == resolveGeneration && !destroyed)
                    startPlayer(resolved);
            });
        }
    }
}
