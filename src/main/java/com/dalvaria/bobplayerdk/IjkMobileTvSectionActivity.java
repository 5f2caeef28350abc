/*
 * Runs a live TV screen that lists categories and channels beside a small player, plays the chosen
 * stream in an IjkVideoView and can stretch that player over the whole screen. A channel choice
 * goes through playChannel, which starts the stream, records it in recents and, after a short
 * settle period in epgPoller, calls loadShortEpg. The Volley response fills epgEntries, the
 * now/next labels and the progress bar, and epgUpdateRunnable refreshes that bar every eight
 * seconds. Category clicks and long-press dialogs rewrite the shared currentChannels vector in
 * place and notify channelAdapter. Player errors, stalls and completion schedule reloadRunnable on
 * handler; playChannel, onPause and rendering events cancel it.
 */
package com.dalvaria.bobplayerdk;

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
import app.util.LogFormatter;
import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.StalkerProtocol;
import app.ui.TimeFormatter;
import app.adapters.ChannelNameAdapter;
import app.adapters.ChannelNameAdapter2;
import app.adapters.ShortEpgMobileAdapter;
import app.model.Category;
import app.model.Channel;
import app.model.Program;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import com.playsupremetvapk.live.R;
import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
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
 * The Handlers built in field initialisers and in onCreate bind to the main thread, so the
 * runnables posted to them run on the UI thread and touch views directly. Most fields are public
 * and are read by several listeners, so what each one holds depends on the order in which
 * lifecycle methods and listeners set it.
 */
public class IjkMobileTvSectionActivity extends Activity {

    static {
        new LinkedList<>();
    }

    {
        new ArrayList<>();
        new HashMap<>();
    }

    //region Initialization
    public ListView categoryList;
    /**
     * Shows currentChannels through channelAdapter; the category list on its left decides which
     * channels that vector holds.
     */
    public ListView channelList;
    public ListView shortEpgList;
    /**
     * Static, so it outlives a single screen: onCreate builds it only while it is still null, and
     * later instances of this activity reuse the store made by the first one.
     */
    public static FavouritesDb favoritesStore;
    /**
     * Built fresh in each onCreate. Recents keys are AppConfig2.serverUser followed by the channel
     * name, so one store can hold several servers' entries, and the lists below keep only those
     * with the current prefix.
     */
    public HistoryDb recentsStore;
    /**
     * Starts unfocusable in its small preview slot; showControls makes it focusable and stretches
     * it, and hideControls shrinks it back and removes focus again.
     */
    public IjkVideoView videoView;
    /**
     * Bound to currentChannels when onCreate creates it. Every list change edits that vector in
     * place and then calls notifyDataSetChanged here, so the adapter always reads the same object.
     */
    public ChannelNameAdapter2 channelAdapter;

    public boolean isTablet;
    public Channel currentChannel;
    /**
     * True while the player fills the screen; showControls sets it and hideControls clears it.
     * While it is true, category clicks are ignored, a channel click only shrinks the player, and
     * the up and down keys zap channels.
     */
    public boolean isFullscreen;
    /**
     * Read at the end of playChannel: when true, the player expands through showControls.
     * playChannel clears it on every exit path, including the early return for a null channel.
     */
    public boolean pendingFullscreen;
    /**
     * Copied from AppConfig2.portalKey and AppConfig2.deviceId in onCreate and placed as the
     * second and third path segments of each stream URL built in playChannel.
     */
    public String username, password;
    /**
     * Static, read from the default display in onCreate and snapped to common sizes: a height
     * between 1000 and 1400 becomes 1080 and one between 650 and 800 becomes 720; a width between
     * 1850 and 2000 becomes 1920 and one between 1200 and 1350 becomes 1280. Anything else is kept
     * as read, so a height of 1600 stays 1600.
     */
    public static int screenHeight, screenWidth;
    public String todayDate;
    public static String dateFormatPattern = "yyyy-MM-dd";
    public static String timeFormatPattern = "HH:mm";
    /**
     * Built only on API 26 and up in onCreate; loadShortEpg formats the request date with
     * dateFormat, so a call to it depends on that setup having run.
     */
    public SimpleDateFormat dateFormat, timeFormat;

    //endregion

    public TextClock clockView;
    /**
     * Overlay with the channel logo, title and now/next programs. It is shown when the player goes
     * fullscreen or zaps, and hideInfoRunnable hides it after five idle seconds.
     */
    public View channelInfoLayout;
    public ImageView channelLogoView;
    public TextView channelTitleView, channelNameView, currentProgramView, currentTimeView, nextProgramView,
            nextTimeView;
    /**
     * Draws epgEntries in shortEpgList; loadShortEpg notifies it after refilling that vector.
     */
    public ShortEpgMobileAdapter epgAdapter;

    /**
     * Title and "start - end" text of the first and second kept listings. loadShortEpg resets all
     * four to null before each request, and its response blanks the matching labels when a slot
     * stays null.
     */
    public String firstProgramTitle, secondProgramTitle;
    public String firstProgramTime, secondProgramTime;
    /**
     * Title of the first listing after the last response; the response also copies it into the
     * played channel's epgChannelId.
     */
    public String currentProgramTitle = "";
    /**
     * Shared scratch values: the periodic tick and updateProgressBar write the start, end and
     * current HH:mm strings here before calling getShowTotalTime, whose fallback path reads
     * programStart and programEnd from these fields rather than from its arguments.
     */
    public String programStart;
    public String programEnd;
    public String nowTime;
    /**
     * Program length last used for the bar; only the tick in epgUpdateRunnable stores it, and
     * updateProgressBar leaves it unchanged.
     */
    public long programDuration;

    public TimeFormatter progressCalculator;
    public SeekBar progressBar;
    public ImageButton searchButton;

    /**
     * listBrowsing turns true on the first category click. isEpgLoaded is false while epgPoller is
     * still waiting for channel switching to settle and turns true when the EPG request is sent.
     */
    public boolean listBrowsing, isEpgLoaded;
    /**
     * Uptime in milliseconds of the latest channel switch; epgPoller sends the EPG request only
     * once more than 700 ms have passed since this value.
     */
    public long lastLoadTime;

    public Calendar todayCalendar, nowCalendar;
    /**
     * Zone of the EPG source taken from AppConfig2.timeZone, the device zone, and formatters for
     * the time and date patterns. All four are built only on API 26 and up and are passed to
     * Program.parseProgramZoned with each listing.
     */
    public ZoneId sourceZone, localZone;
    public DateTimeFormatter dtf, dtf2;

    public TextView resolutionView;
    public String resolution;
    /**
     * Set in onDestroy; the EPG tick checks it before posting its next run, so the eight-second
     * chain ends with the screen.
     */
    public boolean isDestroyed;
    public ImageView nextButton;
    public ImageView prevButton;
    public LinearLayout backArrowLayout;
    public ImageView backArrowImage;

    /**
     * Created on the first loadShortEpg call and reused for every later request.
     */
    public RequestQueue requestQueue;
    /**
     * Now/next listings of the current channel, at most two because loadShortEpg stops after the
     * second. The same vector backs epgAdapter, so it is cleared and refilled in place and never
     * replaced.
     */
    public Vector<Program> epgEntries = new Vector<>();
    /**
     * Shown while epgPoller waits for channel switching to settle and hidden when the EPG request
     * goes out. Its visibility is also how playChannel tells whether a poll chain is already
     * running.
     */
    public ImageView sampleImage;

    /**
     * Parses bare HH:mm strings, so every parsed time falls on the same base day. Differences
     * between them are plain clock differences and go negative when a program crosses midnight:
     * 01:00 minus 23:00 is minus 22 hours.
     */
    public SimpleDateFormat parseTimeFormat = new SimpleDateFormat(timeFormatPattern);

    public RelativeLayout topLayout;
    /**
     * First posted three seconds after onCreate, then reposts itself every eight seconds until
     * isDestroyed is set. Each tick refetches the EPG when the first listing ends at the current
     * minute and recomputes the progress bar from that listing's start and end.
     */
    public Runnable epgUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (currentChannel != null && epgEntries != null && !epgEntries.isEmpty()){
                        Log.d("IjkMobileTvSectionAct", "run: called...1");
                        Calendar currentTime = Calendar.getInstance();
                        // The end time is compared as text with the current HH:mm. Ticks are eight
                        // seconds apart, so this can match on several ticks within the same
                        // minute, and each match sends another request.
                        if (epgEntries.get(0).endTime
                                .equalsIgnoreCase(parseTimeFormat.format(currentTime.getTime()))) {
                            Log.d("IjkMobileTvSectionAct", "run: update please...");
                            loadShortEpg(AppConfig2.serverUser + AppConfig2.apiPathTertiary+  "?username=" + AppConfig2.portalKey
                                    + "&password=" +  AppConfig2.deviceId + "&action=get_short_epg&stream_id=" +
                                    currentChannel.streamId + "&limit=50", currentChannel
                            );
                        }

                        // The request above only queues work and its response is delivered on this
                        // same thread later, so the listings read here are still the ones held
                        // before it.
                        if (!epgEntries.isEmpty()) {
                            Log.d("IjkMobileTvSectionAct", "run: run 222...");
                            programStart = String.valueOf(epgEntries.get(0).startTime);
                            nowTime = parseTimeFormat.format(currentTime.getTime());
                            programEnd = String.valueOf(epgEntries.get(0).endTime);

                            // All three values come from the same HH:mm parser, so only their
                            // differences matter, not the date part they carry.
                            Date startTime = parseTimeFormat.parse(programStart), currTime = parseTimeFormat.parse(nowTime), endTime = parseTimeFormat.parse(programEnd);
                            // program started before midnight and the clock is already past it
                            if ((programStart.contains("PM") || programStart.contains("pm")) && (nowTime.contains("AM") || nowTime.contains("am"))) {

                                // In this branch the gap is taken as start minus now, split into
                                // hours, minutes and seconds, and passed with a day of 86400
                                // seconds to LogFormatter.daySeconds to get the elapsed position
                                // in seconds.
                                long diff = startTime.getTime() - currTime.getTime();
                                int hours = (int) (diff / (1000 * 60 * 60));
                                int mins = (int) (diff / (1000 * 60)) % 60;
                                int secs = (int) (diff / 1000) % 60;
                                String time = hours + ":" + mins + ":" + secs;

                                long currPosition = LogFormatter.daySeconds(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(mins), secs, 86400L);

                                // The length is split the same way and passed with the one-day
                                // span and a factor of 1000 to LogFormatter.dayMillis; the
                                // position is multiplied by 1000 before both go to
                                // progressPercent.
                                diff = endTime.getTime() - startTime.getTime();
                                int eh = (int) (diff / (1000 * 60 * 60));
                                int em = (int) (diff / (1000 * 60)) % 60;
                                int es = (int) (diff / 1000) % 60;

                                long totalTime = LogFormatter.dayMillis(TimeUnit.HOURS.toSeconds(eh), TimeUnit.MINUTES.toSeconds(em), es, 86400L, 1000L);
                                programDuration = totalTime;
                                progressBar.setProgress(progressCalculator.progressPercent(1000 * currPosition, totalTime));

                            } else {

                                // Same-day case. For a listing of 20:00 - 21:30 at 20:45, the
                                // length splits into 1 h 30 m 0 s and the elapsed part into 0 h 45
                                // m 0 s. currPosition is then 2700 seconds, and the bar receives
                                // 2,700,000 against the length from getShowTotalTime.
                                long diff = endTime.getTime() - startTime.getTime();
                                int eh = (int) (diff / (1000 * 60 * 60));
                                int em = (int) (diff / (1000 * 60)) % 60;
                                int es = (int) (diff / 1000) % 60;

                                diff = currTime.getTime() - startTime.getTime();
                                int h = (int) (diff / (1000 * 60 * 60));
                                int m = (int) (diff / (1000 * 60)) % 60;
                                int s = (int) (diff / 1000) % 60;
                                String time = h + ":" + m + ":" + s;

                                // The split parts go in with isPm true, which hands them straight
                                // to LogFormatter.totalMillis. A listing that crosses midnight
                                // gives negative parts; 23:00 - 01:00 splits into minus 22 h.
                                long totalTime = getShowTotalTime(eh, em, es, true), currPosition =
                                        TimeUnit.HOURS.toSeconds(h) + TimeUnit.MINUTES.toSeconds(m) + s;
                                // A negative length switches to the measurement across midnight.
                                // For 23:00 - 01:00 that adds 24:00 minus 23:00 and 01:00 minus
                                // 00:00, one hour each, for 7,200,000 ms.
                                if (totalTime < 0) {
                                    totalTime = getShowTotalTime(0, 0, 0, false);
                                }
                                programDuration = totalTime;
                                progressBar.setProgress(progressCalculator.progressPercent(1000 * currPosition, totalTime));

                            }

                        }
                    }
                }
            } catch (Exception e) {
                // The catch sits inside run, so a parse or view failure skips only this tick and
                // the reschedule below still happens.
                e.printStackTrace();
            }
            if (!isDestroyed) {
                // Each tick posts exactly one successor unless isDestroyed is set, so a single
                // chain runs from the post in onCreate and ends at the first tick after onDestroy.
                new Handler().postDelayed(epgUpdateRunnable, 8000);
            }
        }
    };

    // Program length in milliseconds; a program that runs past midnight is measured across it
    private long getShowTotalTime(int h, int m, int s, boolean isPm) {
        // With isPm true, the hour, minute and second parts, already converted to seconds, go to
        // LogFormatter.totalMillis with a factor of 1000. With false the arguments are ignored and
        // the span is rebuilt from the programStart and programEnd fields.
        if (isPm) {
            return LogFormatter.totalMillis(TimeUnit.HOURS.toSeconds(h), TimeUnit.MINUTES.toSeconds(m), s, 1000);
        } else {
            try {
                Date todayTime, tomorrowTime;
                // SimpleDateFormat is lenient by default, so 24:00 parses as the midnight that
                // ends the base day, a full day after 00:00. That lets the sum below measure each
                // side of midnight separately.
                todayTime = parseTimeFormat.parse("24:00");
                tomorrowTime = parseTimeFormat.parse("00:00");

                Date startTime = parseTimeFormat.parse(programStart), endTime = parseTimeFormat.parse(programEnd);
                // Start to midnight plus midnight to end: a start of 22:30 and an end of 00:15
                // give 1.5 h plus 0.25 h, 6,300,000 ms.
                long totalTime = (todayTime.getTime() - startTime.getTime()) + (endTime.getTime() - tomorrowTime.getTime());

                return totalTime;

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Reached only when parsing fails; the callers pass this 0 to progressPercent as the
        // total.
        return 0;
    }

    /**
     * Queues a GET for one channel's short EPG. When the JSON answer arrives on the main thread,
     * where Volley delivers by default, it rebuilds epgEntries, the now/next labels, the progress
     * bar and the channel's epgChannelId. The synchronized lock covers only building and queuing
     * the request; the response runs later, outside it.
     */
    public final synchronized void loadShortEpg(String url, Channel channel) {


        try {
            // nowCalendar and todayDate are captured when the request is made and handed to
            // Program.parseProgramZoned with each listing, so a late answer is still read against
            // the moment of the request.
            nowCalendar = Calendar.getInstance();
            todayCalendar = Calendar.getInstance();
            todayDate = dateFormat.format(todayCalendar.getTime());

            String currDate = timeFormat.format(todayCalendar.getTime());

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }

            // Cleared before the request so that, if the answer holds no usable listing, the null
            // checks in the response blank the now/next labels instead of keeping the previous
            // channel's programs.
            firstProgramTitle = null;
            firstProgramTime = null;

            secondProgramTitle = null;
            secondProgramTime = null;

            currentProgramTitle = "";

            // The listener is a raw type, so the body arrives as Object and is cast back to the
            // String that StringRequest delivers.
            Request stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            String result = (String) response;
                            try {

                                // The answer is handled only on API 26 and up, matching onCreate,
                                // which builds the zones and formatters that parseProgramZoned
                                // needs only there.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                    JSONObject jsonObject = new JSONObject(result);
                                    JSONArray jsonArray = jsonObject.getJSONArray("epg_listings");

                                    // Cleared inside the callback, on the same thread that draws
                                    // epgAdapter, so the list never sees a half-built vector.
                                    epgEntries.clear();

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        // Each listing is converted with the source and device
                                        // zones; a null result is skipped and does not count
                                        // toward the two kept entries.
                                        Program program = Program.parseProgramZoned(
                                                jsonArray.getJSONObject(i),
                                                sourceZone,
                                                localZone,
                                                nowCalendar,
                                                dtf,
                                                todayDate,
                                                dtf2
                                        );

                                        if (program != null) {
                                            // Only listings at index 0 and 1 are kept even though
                                            // the URL asks for 50: with three parsed listings,
                                            // index 0 and 1 are added and index 2 ends the loop. A
                                            // null listing at index 0 leaves the first-program
                                            // fields null, while index 1 still fills the second
                                            // slot.
                                            if (i > 1)
                                                break;
                                            epgEntries.add(program);
                                            if (i == 0) {

                                                firstProgramTitle = program.title;
                                                firstProgramTime = program.startTime + " - " + program.endTime;
                                                // The bar follows the first listing as soon as it is
                                                // parsed, before the labels are set below.
                                                updateProgressBar(program);
                                            }
                                            if (i == 1) {
                                                secondProgramTitle = program.title;
                                                secondProgramTime = program.startTime + " - " + program.endTime;
                                            }
                                        }
                                    }

                                    epgAdapter.notifyDataSetChanged();
                                    shortEpgList.invalidate();

                                    // With both a title and a time for the first slot, the current
                                    // labels are filled. Otherwise they are blanked, the bar goes
                                    // back to 0 and currentProgramTitle takes the null first
                                    // title.
                                    if (currentProgramView != null && currentTimeView != null && firstProgramTitle != null && firstProgramTime != null) {
                                        currentProgramView.setText(firstProgramTitle);
                                        currentTimeView.setText(firstProgramTime);
                                        currentProgramTitle = firstProgramTitle;//for adapter setting epg id
                                    } else {
                                        currentProgramTitle = firstProgramTitle;//for adapter setting epg id
                                        currentProgramView.setText("");
                                        currentTimeView.setText("");
                                        if (progressBar != null)
                                            progressBar.setProgress(0);
                                    }
                                    // The next labels follow the same rule with the second slot
                                    // and are blanked when it is missing.
                                    if (nextProgramView != null && nextTimeView != null && secondProgramTitle != null && secondProgramTime != null) {
                                        nextProgramView.setText(secondProgramTitle);
                                        nextTimeView.setText(secondProgramTime);
                                    } else {
                                        nextProgramView.setText("");
                                        nextTimeView.setText("");
                                    }

                                    // The current title is stored in the played channel's
                                    // epgChannelId and channelAdapter is refreshed so the list can
                                    // show it. Its own catch keeps a failure here from affecting
                                    // the label updates already made.
                                    try {
                                        if (channel != null && channelAdapter != null) {
                                            channel.epgChannelId = currentProgramTitle;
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

            // A 4000 ms timeout, zero retries and a backoff multiplier of 1.0, so a slow EPG
            // server fails after one attempt and only onErrorResponse logs it.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0F));

            // Caching is off, so each channel switch or end-of-program refresh asks the server
            // instead of reusing an older answer.
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    //region Filtering
    public final void filterChannels(String newSearchText) {
        // Replaces the visible list with every channel in MediaLists.channelGroups whose name
        // contains the text, ignoring case, so "news" matches "World News HD". Empty text returns
        // at once and leaves the list as it is. currentChannels is refilled in place, so
        // channelAdapter keeps showing the same vector.
        try {
            if (newSearchText.length() == 0) {
                return;
            }
            currentChannels.clear();
            for (Channel channel : MediaLists.channelGroups) {
                if (channel.name.toLowerCase().contains(newSearchText.toLowerCase())) {
                    currentChannels.add(channel);
                }
            }
            channelAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    public void showControls() {

        // Switches to fullscreen: the player's layout params become match-parent with zero left,
        // top and right margins, focus moves from the two lists to the player, and the channel
        // info overlay is shown and handed to hideInfoRunnable.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Stretch the player over the whole screen
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.alignWithParent = true;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;

        videoView.setLayoutParams(layoutParams);

        videoView.setFocusable(true);
        videoView.requestFocus();

        // The lists lose focus so they stop taking D-pad moves while the player covers them;
        // hideControls makes them focusable again.
        categoryList.setFocusable(false);
        channelList.setFocusable(false);

        isFullscreen = true;

        // If the overlay is already up, only the idle timestamp moves, so hideInfoRunnable waits
        // another five seconds. Otherwise the overlay is shown and a new polling chain starts one
        // second later.
        if (channelInfoLayout.getVisibility() == View.VISIBLE)
            lastInteractionTime = SystemClock.uptimeMillis();
        else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoRunnable, 1000);
            lastInteractionTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        // On tablets this hides the system bars again after the layout change; on phones it does
        // nothing.
        returnToHomeIfTablet();
    }

    /**
     * Shows a dialog with a text field and no title. OK with blank text only shows a toast and
     * keeps the dialog open; otherwise the dialog closes and the text goes through applySearch to
     * filterChannels. Cancel just closes it.
     */
    public void showSearchDialog() {

        try {
            final Dialog dialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.live_mobile_search_dialog, null);
            final EditText searchField = (EditText) view.findViewById(R.id.search_et);
            Button searchOkButton = (Button) view.findViewById(R.id.search_ok_button);
            Button searchCancelButton = (Button) view.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(view);

            try {
                // The transparent window background lets the inflated layout's own shape show; if
                // this fails, the dialog is still shown with the default background.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (searchField != null && LogFormatter.isBlank(searchField)) {
                        Toast.makeText(IjkMobileTvSectionActivity.this,
                                        getResources().getString(R.string.no_text_found_to_search),
                                        Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        applySearch(IjkMobileTvSectionActivity.this, searchField.getText().toString());
                    }
                }
            });

            searchCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point that runs the search on the given activity instance; it only forwards to
     * filterChannels.
     */
    public static void applySearch(IjkMobileTvSectionActivity mobileTvSectionActivity, String s) {
        mobileTvSectionActivity.filterChannels(s);
    }

    //region Playing Channels

    public final void updateProgressBar(Program epg) {

        // Computes the bar for one listing the same way as the periodic tick, but without storing
        // programDuration. It also rewrites the shared programStart, nowTime and programEnd fields
        // that getShowTotalTime reads. A null listing leaves the bar unchanged.
        if (epg != null) {
            try {
                Calendar myCal = Calendar.getInstance();

                programStart = String.valueOf(epg.startTime);
                nowTime = parseTimeFormat.format(myCal.getTime());
                programEnd = String.valueOf(epg.endTime);

                // Values come from the HH:mm parser, so a listing of 21:00 - 22:00 at 21:15 gives
                // an elapsed part of 15 minutes and a length of one hour, each split into hour,
                // minute and second parts below.
                Date startTime = parseTimeFormat.parse(programStart), currTime = parseTimeFormat.parse(nowTime), endTime = parseTimeFormat.parse(programEnd);
                // program started before midnight and the clock is already past it
                if ((programStart.contains("PM") || programStart.contains("pm")) && (nowTime.contains("AM") || nowTime.contains("am"))) {

                    long diff = startTime.getTime() - currTime.getTime();
                    int hours = (int) (diff / (1000 * 60 * 60));
                    int mins = (int) (diff / (1000 * 60)) % 60;
                    int secs = (int) (diff / 1000) % 60;
                    String time = hours + ":" + mins + ":" + secs;

                    long currPosition = LogFormatter.daySeconds(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(mins), secs, 86400L);

                    diff = endTime.getTime() - startTime.getTime();
                    int eh = (int) (diff / (1000 * 60 * 60));
                    int em = (int) (diff / (1000 * 60)) % 60;
                    int es = (int) (diff / 1000) % 60;

                    long totalTime = LogFormatter.dayMillis(TimeUnit.HOURS.toSeconds(eh), TimeUnit.MINUTES.toSeconds(em), es, 86400L, 1000L);
                    progressBar.setProgress(progressCalculator.progressPercent(1000 * currPosition, totalTime));

                } else {

                    long diff = endTime.getTime() - startTime.getTime();
                    int eh = (int) (diff / (1000 * 60 * 60));
                    int em = (int) (diff / (1000 * 60)) % 60;
                    int es = (int) (diff / 1000) % 60;

                    diff = currTime.getTime() - startTime.getTime();
                    int h = (int) (diff / (1000 * 60 * 60));
                    int m = (int) (diff / (1000 * 60)) % 60;
                    int s = (int) (diff / 1000) % 60;
                    String time = h + ":" + m + ":" + s;

                    // As in the tick: the length parts go to getShowTotalTime with isPm true, and
                    // the position is the elapsed seconds, 900 in the 21:15 case.
                    long totalTime = getShowTotalTime(eh, em, es, true), currPosition = TimeUnit.HOURS.toSeconds(h) + TimeUnit.MINUTES.toSeconds(m) + s;
                    // A negative length, meaning the listing crosses midnight, is remeasured from
                    // programStart and programEnd across it.
                    if (totalTime < 0) {
                        totalTime = getShowTotalTime(0, 0, 0, false);
                    }

                    progressBar.setProgress(progressCalculator.progressPercent(1000 * currPosition, totalTime));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Set by the error listener and cleared at the start of playChannel. While it is set, the
     * completion listener does not post its own reload, leaving the one posted by the error path.
     */
    public boolean hasError;

    /**
     * Starts streaming a channel and refreshes everything tied to it: the progress bar, the
     * pending reload, recents, the title and logo, and the debounced EPG load. A null channel only
     * clears pendingFullscreen.
     */
    public void playChannel(Channel chn) {

        if (chn == null) {
            pendingFullscreen = false;
            return;
        }
        if (progressBar != null)
            progressBar.setProgress(0);
        hasError = false;
        // Drops any reload still pending from a stall or error on the previous stream, so it
        // cannot restart the channel just chosen.
        handler.removeCallbacks(reloadRunnable);

        String id = chn.streamId;
        // With serverUser S, username U, password P and stream id 101 the URL is S/U/P/101; the
        // credentials travel in the path, not in a query string.
        String streamURL = AppConfig2.serverUser + "/"+username+"/"+password+"/"+id;

        try {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            // The same fixed User-Agent header goes with every stream request.
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "cardimumtea");

            videoView.setVideoURI(Uri.parse(streamURL), headers);
            videoView.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("Marek", "ijkVideoView Actually Starts ");
        // Set after the start attempt and even when that attempt threw, so reloadRunnable and the
        // EPG code always refer to the latest choice.
        currentChannel = chn;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Debounces rapid zapping: while sampleImage is visible a poll chain is already
                // waiting, so only lastLoadTime moves forward. Otherwise a new chain starts after
                // 100 ms and the image is shown. On APIs below 26 neither happens, so a switch
                // loads no EPG.
                if (sampleImage.getVisibility() == View.VISIBLE) {
                    lastLoadTime = SystemClock.uptimeMillis();
                } else {
                    isEpgLoaded = false;
                    new Handler().postDelayed(epgPoller, 100);
                    lastLoadTime = SystemClock.uptimeMillis();
                    sampleImage.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Recents failures are caught here so they cannot stop the title and logo updates
            // below.
            addToRecents(chn.name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shown in the overlay as "number. name", for example "12. Sport HD".
        channelTitleView.setText(chn.number + ". " + chn.name);
        try {

            // An empty icon URL loads the bundled placeholder directly; otherwise Glide shows the
            // same placeholder while loading and on error.
            if (chn.streamIcon.isEmpty())
                Glide.with(IjkMobileTvSectionActivity.this)
                        .load(Integer.valueOf(R.drawable.placefinal2))
                        .into(channelLogoView);
            else
                ((RequestBuilder) Glide.with(IjkMobileTvSectionActivity.this)
                        .load(chn.streamIcon)
                        .placeholder(R.drawable.placefinal2)
                        .error(R.drawable.placefinal2))
                        .into(channelLogoView);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the title and logo are set, so an expansion shows the overlay with the new
        // channel's details.
        if (pendingFullscreen) {
            showControls();
        }
        pendingFullscreen = false;
    }

    /**
     * Waits for channel switching to settle before fetching the EPG. It polls every 100 ms and
     * fires once more than 700 ms have passed since lastLoadTime: with switches at 0 and 500 ms,
     * the poll at 1200 ms sees exactly 700 and waits, and the one at 1300 ms sends the request.
     */
    public Runnable epgPoller = new Runnable() {
        @Override
        public void run() {
            try {

                long diff = SystemClock.uptimeMillis() - lastLoadTime;
                // Firing hides sampleImage, which tells the next playChannel call to start a fresh
                // chain.
                if (diff > 700) {
                    isEpgLoaded = true;
                    sampleImage.setVisibility(View.GONE);
                    try {
                        loadShortEpg(AppConfig2.serverUser + AppConfig2.apiPathTertiary+  "?username=" + AppConfig2.portalKey
                                + "&password=" +  AppConfig2.deviceId + "&action=get_short_epg&stream_id=" +
                                currentChannel.streamId + "&limit=50", currentChannel
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!isEpgLoaded) {
                    // The chain re-posts itself only while no load has fired; after firing it is
                    // not posted again.
                    new Handler().postDelayed(epgPoller, 100);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The list behind channelAdapter. Category clicks, search, the PIN dialog and favourite or
     * recent removal all clear and refill this same vector; selectedIndex, playNext and
     * playPrevious index into it.
     */
    public Vector<Channel> currentChannels = new Vector<>();

    /**
     * Created with the activity on the main thread and used only for reloadRunnable, so
     * removeCallbacks on it cancels every pending reload at once.
     */
    public Handler handler = new Handler();
    /**
     * Replays currentChannel. It is posted 20 s after buffering starts, 4 s after an error and 200
     * ms after completion; rendering, buffering end, playChannel and onPause remove it.
     */
    public Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * When true, the next hideControls skips moving the list back to selectedIndex; hideControls
     * clears it each time, and onCreate starts it at false.
     */
    public boolean restoreSelection;
    /**
     * Position of the playing channel in currentChannels, -1 until a channel is chosen; playNext
     * and playPrevious step from it.
     */
    public int selectedIndex = -1;
    public Channel selectedChannel, lastSelectedChannel;
    /**
     * Set on long press and cleared by the dialog buttons, so the item click that may follow the
     * long press returns early while the dialog is open.
     */
    public boolean isLongPressing = false;
    /**
     * Show which special list is on screen, favourites or recents, so the long-press dialog offers
     * removal from it instead of adding to favourites.
     */
    public boolean showingFavourites = false;
    public boolean showingRecents = false;

    /**
     * Stores AppConfig2.serverUser plus the channel name unless that key is already present, so
     * replaying a channel does not add a second entry and its first recorded position is kept.
     */
    public final void addToRecents(String channelName) {
        try {
            if ((recentsStore != null) && !recentsStore.getLiveChHistory().contains(AppConfig2.serverUser + channelName)) {
                recentsStore.addLiveChHistory(AppConfig2.serverUser + channelName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Name captured at long press and read later by the dialog's button handlers to build the
     * favourites or recents key.
     */
    public String selectedChannelName = "";

    /**
     * lastInteractionTime is the uptime of the last overlay refresh. infoHidden is cleared
     * whenever a new hiding chain starts and set when the overlay is hidden.
     */
    public long lastInteractionTime;
    public boolean infoHidden;
    /**
     * Polls once a second and hides the overlay once more than 5000 ms have passed since
     * lastInteractionTime. A chain started at 0 polls at 1000 through 5000 ms, sees exactly 5000
     * at the last of those and waits, then hides at 6000 ms.
     */
    public Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long diff = SystemClock.uptimeMillis() - lastInteractionTime;
                if (diff > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (!infoHidden)
                        new Handler().postDelayed(hideInfoRunnable, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Wraps the base context with LocaleHelper before the activity uses it, so resources and
     * strings come from the wrapped context.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Builds the screen in order: background, window flags, screen size, EPG views, java.time
     * setup, stores and player listeners, the lists and their listeners, the EPG tick, and
     * fullscreen controls. The first channel of the first group starts playing during this, before
     * the list and fullscreen-control listeners are attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_ijk_mobile_tv_section);

        //region Resources
        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // The background image loads asynchronously: the solid setting colour shows while it
            // loads and after a failure, and the drawable replaces it when ready. Clearing the
            // load leaves the current background in place.
            Glide.with(this)
                    .load(Integer.valueOf(R.drawable.time_format_background))
                    .into(new CustomTarget() {
                        @Override
                        public void onLoadCleared(Drawable drawable) {

                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(IjkMobileTvSectionActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            Drawable resource1 = (Drawable) resource;
                            topLayout.setBackground(resource1);
                        }

                        @Override
                        public void onLoadStarted(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(IjkMobileTvSectionActivity.this, R.color.colorSettingBackground));
                        }
                    });
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Chosen by a resource qualifier; tablets also get the action bar hidden and the system UI
        // call from returnToHomeIfTablet.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
            returnToHomeIfTablet();
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        progressCalculator = new TimeFormatter();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("IjkMobileTvSectionAct", "metrics density: " + metrics.density);
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The raw display size is logged before snapping, so the log shows the device's actual
        // value.
        screenHeight = manager.getDefaultDisplay().getHeight();
        Log.d("IjkMobileTvSectionAct", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = manager.getDefaultDisplay().getWidth();
        Log.d("IjkMobileTvSectionAct", "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        // epgAdapter is bound to epgEntries here, before any loadShortEpg call can refill it.
        shortEpgList = (ListView) findViewById(R.id.short_epg);
        epgAdapter = new ShortEpgMobileAdapter(epgEntries, this);
        shortEpgList.setAdapter(epgAdapter);
        sampleImage = (ImageView) findViewById(R.id.playing_sample_img);

        // The bar runs from 0 to 100, the range progressPercent results are set into.
        progressBar = (SeekBar) findViewById(R.id.progressBar2);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        currentProgramView = (TextView) findViewById(R.id.channel_full_program);
        currentTimeView = (TextView) findViewById(R.id.current_program_date_time);

        nextProgramView = (TextView) findViewById(R.id.channel_next_full_program);
        nextTimeView = (TextView) findViewById(R.id.next_program_date_time);

        channelNameView = (TextView) findViewById(R.id.viewing_channel_text);

        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogoView = (ImageView) findViewById(R.id.channel_full_logo);
        channelTitleView = (TextView) findViewById(R.id.channel_full_name);

        // Formatters and zones exist only on API 26 and up; the EPG code checks the same level
        // before using them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dateFormat = new SimpleDateFormat(dateFormatPattern);
            timeFormat = new SimpleDateFormat(timeFormatPattern);

            // The source zone comes from configuration and the local zone from the device default,
            // so listings can be shifted from one to the other.
            sourceZone = ZoneId.of(AppConfig2.timeZone);
            localZone = ZoneId.of(TimeZone.getDefault().getID());

            dtf = DateTimeFormatter.ofPattern(timeFormatPattern);
            dtf2 = DateTimeFormatter.ofPattern(dateFormatPattern);
            Log.d("IjkMobileTvSectionAct", "onCreate: " + AppConfig2.timeZone + " " + sourceZone + " " + localZone);
        }


        //endregion

        try {
            restoreSelection = false;

            username = AppConfig2.portalKey;
            password = AppConfig2.deviceId;
            //region Lists

            showingFavourites = false;

            // The static store is reused across activity instances once built; the history store
            // is recreated each time.
            if (favoritesStore == null) {
                favoritesStore = new FavouritesDb(IjkMobileTvSectionActivity.this);
            }
            recentsStore = new HistoryDb(this);

            videoView = (IjkVideoView) this.findViewById(R.id.video_window);


            // The player starts unfocusable in preview mode so D-pad focus goes to the channel
            // list.
            videoView.clearFocus();
            videoView.setFocusable(false);

            // On prepare, the video size is shown as "width x height", such as "1920 x 1080", and
            // an info listener is attached to the new player instance.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    try {
                        if(resolutionView != null) {
                            resolution = mp.getVideoWidth() + " x " + mp.getVideoHeight();
                            resolutionView.setText(resolution);
                        }
                        try {
                            String mediaQ = StalkerProtocol.resolutionName(mp.getVideoWidth());
                            if(currentChannel.name.contains("HEVC")) {
                                mediaQ = mediaQ + "  HEVC";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer player, int what, int extra) {

                            switch (what) {
                                // Buffering start schedules a reload 20 s out; if buffering does
                                // not end within that time, the channel is restarted.
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    // reload the channel if buffering does not finish in time
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.postDelayed(reloadRunnable, 20000);
                                        }
                                    });
                                    break;

                                // Rendering start of video or audio and buffering end cancel every
                                // pending reload, so a stream that recovers is left alone.
                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.removeCallbacks(reloadRunnable);
                                        }
                                    });
                                    break;
                            }
                            Log.d("CHANNEL", "\n\n========= onInfo what=" + what+ " extra="+ extra);
                            // Returning false leaves the info event for the player's default
                            // handling.
                            return false;
                        }
                    });
                }
            });
            // On error, a reload is scheduled 4 s out, the overlay flashes for 2 s if hidden, and
            // the system UI is hidden again after 3 s.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {

                    // Marks the error so a completion that may follow does not post a second
                    // reload.
                    hasError = true;

                    handler.postDelayed(reloadRunnable, 4000);

                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }

                    Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);

                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {

                            // Re-hides the system bars three seconds after the error, after the
                            // flashed overlay has gone.
                            new Handler().postDelayed( new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideSystemUi( IjkMobileTvSectionActivity.this );
                                }
                            }  ,3000 );
                        }
                    } );


                    return false;
                }
            });
            // A live stream that completes without an error is restarted 200 ms later.
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {

                    Log.d("CHANNEL", "\n\n========= onCompletion " + hasError);
                    if (!hasError)
                        handler.postDelayed(reloadRunnable, 200);
                }
            });

            // Tapping the player toggles between preview and fullscreen.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFullscreen) {
                        showControls();
                    } else {
                        hideControls();
                    }
                }
            });

            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);
            resolutionView = (TextView) findViewById(R.id.channel_resolution);

            // The adapter lists favourites at position 0, recents at 1 and then the groups, so
            // position p maps to MediaLists.favoriteGroups entry p minus 2.
            categoryList.setAdapter(new ChannelNameAdapter(this,
                    MediaLists.getFavoriteGroupNames()));
            // Position 2 is favoriteGroups entry 0, the same group whose channels fill the list
            // just below.
            categoryList.setSelection(2);

            currentChannels.clear();
            Category cat = MediaLists.favoriteGroups.get(0);

            currentChannels.addAll(cat.channels);

            channelAdapter = new ChannelNameAdapter2(this, R.layout.text_item49, currentChannels);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            channelList.requestFocus();
            channelList.setSelection(0);

            // Starts the first channel of that group and points selectedIndex at it; an empty
            // group starts nothing.
            if (cat.channels != null && !cat.channels.isEmpty()) {
                selectedIndex = 0;
                playChannel(cat.channels.get(0));
            }

            // Rebuilds currentChannels for the chosen category: favourites, recents in reverse
            // stored order, a PIN-guarded adult group, or a plain group. Clicks are ignored while
            // the player is fullscreen.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int positionId, long arg3) {

                    try {
                        if (isFullscreen) {
                            return;
                        }
                        listBrowsing = true;

                        currentChannels.clear();
                        if (positionId == 0) {
                            showingFavourites = true;
                            showingRecents = false;
                            for (String indxVar : favoritesStore.getFavourites()) {
                                try {
                                    // Keys from other servers are skipped; for the current one the
                                    // prefix is cut off and the rest looked up in
                                    // Channel.channelsByName.
                                    if (indxVar.startsWith(AppConfig2.serverUser)) {

                                        // skip channels that are no longer available
                                        if (Channel.channelsByName.get(indxVar.substring(AppConfig2.serverUser.length())) != null)
                                            currentChannels.add(Channel.channelsByName.get(indxVar.substring(AppConfig2.serverUser.length())));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else if (positionId == 1) {
                            showingFavourites = false;
                            showingRecents = true;
                            // Walked from the last stored entry back to the first, so the most
                            // recently stored channel is listed first.
                            Vector<String> recentsFromDb = recentsStore.getLiveChHistory();
                            for (int indxVar = recentsFromDb.size() - 1; indxVar >= 0; indxVar--) {

                                String indxVar2 = recentsFromDb.get(indxVar);

                                if (indxVar2.startsWith(AppConfig2.serverUser)) {
                                    // skip channels that are no longer available
                                    if (Channel.channelsByName.get(indxVar2.substring(AppConfig2.serverUser.length())) != null)
                                        currentChannels.add(Channel.channelsByName.get(indxVar2.substring(AppConfig2.serverUser.length())));
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else {
                            showingFavourites = false;
                            showingRecents = false;
                            Category categorySelected = MediaLists.favoriteGroups.get(positionId - 2);
                            String categoryNameL = categorySelected.categoryName.toLowerCase();
                            // Category names containing "adult" ask for the PIN first; until it is
                            // accepted the list stays empty because it was cleared above.
                            if (categoryNameL.contains("adults") || categoryNameL.contains("adult")) {

                                showPinDialog(categorySelected);

                            } else {
                                currentChannels.addAll(categorySelected.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }

                        }

                        // The first entry of the new list becomes selectedChannel; for a
                        // PIN-guarded group the list is still empty here, so selectedChannel keeps
                        // its old value.
                        try {
                            if (!currentChannels.isEmpty())
                                selectedChannel = currentChannels.get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            //endregion

            //region Channel Listeners
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position,
                                        long arg3) {
                    try {
                        // While fullscreen, a click on the list only shrinks the player.
                        if (isFullscreen) {
                            hideControls();
                            return;
                        }

                        if (isLongPressing)
                            return;
                        selectedIndex = position;

                        Channel temp = currentChannels.get(position);
                        // Counts as the playing channel when numbers match and the playing name
                        // contains the clicked one, or when the names are equal ignoring case; for
                        // example "5" and "Sport HD" playing against "5" and "Sport" clicked
                        // counts as the same channel.
                        if (temp != null && currentChannel != null && ((currentChannel.number != null && currentChannel.number.equalsIgnoreCase(temp.number) && currentChannel.name.toLowerCase().contains(temp.name.toLowerCase())) || currentChannel.name.equalsIgnoreCase(temp.name))) {
                            // Clicking the playing channel expands it if it is playing and resumes
                            // it otherwise, without restarting the stream.
                            if (videoView.isPlaying()) {
                                showControls();
                            } else {

                                videoView.start();
                            }
                        } else {

                            Log.d("Marek", "ijkVideoView Starts " );
                            Channel chn = currentChannels.get(position);
                            playChannel(chn);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });



            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {

                    try {

                        Log.d("IjkMobileTvSectionAct", "onItemSelected: called...");
                        // D-pad highlighting updates the preview name and selectedChannel without
                        // changing what plays.
                        lastSelectedChannel = currentChannels.get( position );
                        selectedChannel = lastSelectedChannel;
                        channelNameView.setText( lastSelectedChannel.name );

                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected( AdapterView<?> parent ) {

                }
            } );

            // Opens a non-cancelable dialog for the long-pressed channel: remove from recents or
            // favourites when one of those lists is shown, otherwise add to favourites. Its
            // buttons are the only way out and both clear isLongPressing.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {
                    Log.d("Marek", "long click pressed");
                    isLongPressing = true;
                    final Channel selectedChannel = currentChannels.get(position);
                    if (selectedChannel != null) {
                        selectedChannelName = selectedChannel.name;
                        final Dialog addRemoveFavouritesDialog = new Dialog(IjkMobileTvSectionActivity.this);
                        LayoutInflater dialogInflater = getLayoutInflater();

                        View dialogView = dialogInflater.inflate(R.layout.app_fav_dialog, null);

                        addRemoveFavouritesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        addRemoveFavouritesDialog.setContentView(dialogView);

                        try {
                            addRemoveFavouritesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView dialogtext = (TextView) dialogView.findViewById(R.id.fav_text);
                        Button okaybtnDialog = (Button) dialogView.findViewById(R.id.dialog_okay);
                        Button cancelbtnDialog = (Button) dialogView.findViewById(R.id.dialog_cancel);

                        if ( showingRecents ) {

                            okaybtnDialog.setText(getResources().getString(R.string.remove));
                            dialogtext.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_recents));
                            addRemoveFavouritesDialog.setCancelable(false);
                            okaybtnDialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                            // After removing the key, the recents list is rebuilt
                                            // newest first with the same prefix filter used for
                                            // the category click.
                                            recentsStore.removeLiveChHistory(AppConfig2.serverUser + selectedChannelName);
                                            currentChannels.clear();
                                            Vector<String> recentsFromDb = recentsStore.getLiveChHistory();
                                            for (int indxVar = recentsFromDb.size() - 1; indxVar >= 0; indxVar--) {
                                                String indxVar2 = recentsFromDb.get(indxVar);
                                                if (indxVar2.startsWith(AppConfig2.serverUser)) {

                                                    // skip channels that are no longer available
                                                    if (Channel.channelsByName.get(indxVar2.substring(AppConfig2.serverUser.length())) != null)
                                                        currentChannels.add(Channel.channelsByName.get(indxVar2.substring(AppConfig2.serverUser.length())));

                                                }

                                            }
                                            channelAdapter.notifyDataSetChanged();
                                            channelList.invalidate();
                                            channelList.setSelection(0);
                                            isLongPressing = false;
                                            if (addRemoveFavouritesDialog.isShowing())
                                                addRemoveFavouritesDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            cancelbtnDialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        isLongPressing = false;
                                        if (addRemoveFavouritesDialog.isShowing())
                                            addRemoveFavouritesDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else  if ( showingFavourites ) {

                            okaybtnDialog.setText( getResources().getString( R.string.remove ) );
                            dialogtext.setText( getResources().getString( R.string.do_you_want_to_remove_channels ) + selectedChannelName+ getResources().getString(R.string.from_favourites) );
                            addRemoveFavouritesDialog.setCancelable( false );
                            okaybtnDialog.setOnClickListener( new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        // After removing the key, the favourites list is rebuilt
                                        // from the store in stored order.
                                        favoritesStore.removeFavourite( AppConfig2.serverUser + selectedChannelName );

                                        currentChannels.clear();
                                        for ( String element : favoritesStore.getFavourites() ) {
                                            if ( element.startsWith( AppConfig2.serverUser ) && Channel.channelsByName.get( element.substring( AppConfig2.serverUser.length()) ) != null )
                                                currentChannels.add( Channel.channelsByName.get( element.substring( AppConfig2.serverUser.length()) ) );
                                            Log.d("IjkMobileTvSectionAct", "onClick:1 "+ element);
                                        }
                                        Log.d("IjkMobileTvSectionAct", "onClick: "+ currentChannels.size());
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        categoryList.clearFocus();
                                        Toast.makeText( getBaseContext(), getResources().getString( R.string.removed_from_favourites ), Toast.LENGTH_LONG ).show();
                                        isLongPressing = false;
                                        if ( addRemoveFavouritesDialog.isShowing() )
                                            addRemoveFavouritesDialog.dismiss();
                                    } catch ( Exception e ) {
                                        e.printStackTrace();
                                    }
                                }
                            } );

                            cancelbtnDialog.setOnClickListener( new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        isLongPressing = false;
                                        if ( addRemoveFavouritesDialog.isShowing() )
                                            addRemoveFavouritesDialog.dismiss();
                                    } catch ( Exception e ) {
                                        e.printStackTrace();
                                    }
                                }
                            } );

                        } else {

                            okaybtnDialog.setText( getResources().getString( R.string.add ) );
                            dialogtext.setText( getResources().getString( R.string.do_you_want_to_add_channel ) + selectedChannelName + getResources().getString( R.string.to_favourite ) );
                            addRemoveFavouritesDialog.setCancelable( false );
                            okaybtnDialog.setOnClickListener( new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // A key already in favourites only shows a toast;
                                        // otherwise the server-prefixed name is stored.
                                        if ( favoritesStore.getFavourites().contains( AppConfig2.serverUser + selectedChannelName ) ) {
                                            Toast.makeText( getBaseContext(), getResources().getString( R.string.channel_already_added ), Toast.LENGTH_LONG ).show();
                                            Log.d( "Marek", "exists" );

                                        } else {
                                            Log.d( "Marek", "channel is added to Db " + AppConfig2.serverUser.length() + " " + AppConfig2.serverUser + selectedChannelName );
                                            favoritesStore.addFavourite( AppConfig2.serverUser + selectedChannelName );

                                            Toast.makeText( getBaseContext(), getResources().getString( R.string.added_to_favourites ), Toast.LENGTH_LONG ).show();
                                        }
                                        isLongPressing = false;
                                        if ( addRemoveFavouritesDialog.isShowing() )
                                            addRemoveFavouritesDialog.dismiss();
                                    } catch ( Exception e ) {
                                        e.printStackTrace();
                                    }
                                }
                            } );

                            cancelbtnDialog.setOnClickListener( new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        isLongPressing = false;
                                        if ( addRemoveFavouritesDialog.isShowing() )
                                            addRemoveFavouritesDialog.dismiss();
                                    } catch ( Exception e ) {
                                        e.printStackTrace();
                                    }
                                }
                            } );
                        }

                        addRemoveFavouritesDialog.show();
                    }
                    // Returning false leaves the long press unconsumed, which is why
                    // isLongPressing guards the item click.
                    return false;
                }
            });
            //endregion

            new Handler().postDelayed(epgUpdateRunnable, 3000);

            nextButton = (ImageView) findViewById(R.id.next);
            prevButton = (ImageView) findViewById(R.id.prev);
            backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);
            backArrowImage = (ImageView) findViewById(R.id.back_arrow_iv);
            clockView = (TextClock) findViewById(R.id.text_clock);

            // The fade animations and controlsHandler drive the next, previous and back controls
            // shown over the fullscreen player.
            fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);

            controlsHandler = new Handler();

            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if ( isFullscreen ) {
                            hideControls();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Each press restarts the five-second hide timer before zapping, so the controls stay
            // up while the user keeps pressing.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlsHandler.removeCallbacks(hideControlsRunnable);
                    controlsHandler.postDelayed(hideControlsRunnable, 5000);
                    playNext();
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlsHandler.removeCallbacks(hideControlsRunnable);
                    controlsHandler.postDelayed(hideControlsRunnable, 5000);

                    playPrevious();
                }
            });

            long lastClickTime = System.currentTimeMillis();
            // Consumes every touch on the player. A tap in preview gives a down event that expands
            // the player and an up event that then reveals the controls.
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (!isFullscreen) {
                        showControls();
                    } else {
                        // Visible controls only get a fresh five-second timer; hidden ones fade in
                        // and are scheduled to fade out five seconds later.
                        if (nextButton.isShown()) {
                            Log.d("Jova", "it is visible");

                            controlsHandler.removeCallbacks(hideControlsRunnable);
                            controlsHandler.postDelayed(hideControlsRunnable, 5000);
                        } else {
                            nextButton.startAnimation(fadeInAnim);
                            prevButton.startAnimation(fadeInAnim);
                            backArrowLayout.startAnimation(fadeInAnim);

                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);
                            controlsHandler.postDelayed(hideControlsRunnable, 5000);
                        }
                    }

                    return true;
                }
            });


            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Layout for 480 dpi screens, density 3.0: 200 dp becomes 600 px for the channel list,
            // clock, player and name label widths, and the player is 106 dp high.
            if (metrics.densityDpi == 480) {

                //region ChannelList Alignment
                ViewGroup.LayoutParams channelLayoutParams = channelList.getLayoutParams();
                channelLayoutParams.width = (int) (200 * metrics.density);
                channelList.setLayoutParams(channelLayoutParams);
                //endregion

                ViewGroup.LayoutParams clockParms = clockView.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) clockParms;
                layoutParams.width = (int) (200 * metrics.density);
                layoutParams.leftMargin = (int) (395 * metrics.density);
                clockView.setLayoutParams(layoutParams);


                //region VideoView Alignment
                ViewGroup.LayoutParams playerLayoutParams = videoView.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) playerLayoutParams;
                layoutParams1.width = (int) (200 * metrics.density);
                layoutParams1.height = (int) (106 * metrics.density);
                layoutParams1.leftMargin = (int) (395 * metrics.density);

                videoView.setLayoutParams(layoutParams1);
                //endregion

                //region ChannelNameTextview Alignment
                ViewGroup.LayoutParams channeNameLayoutParams = channelNameView.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) channeNameLayoutParams;
                layoutParams2.width = (int) (200 * metrics.density);
                layoutParams2.leftMargin = (int) (395 * metrics.density);

                channelNameView.setLayoutParams(layoutParams2);
                //endregion

            }

            // Layout for 560 dpi screens, density 3.5: the category list is 190 dp (665 px) wide,
            // the channel list 275 dp with a 215 dp left margin, and the player 270 by 136 dp.
            if (metrics.densityDpi == 560) {

                ViewGroup.LayoutParams categoryLayoutParams = categoryList.getLayoutParams();
                categoryLayoutParams.width = (int) (190 * metrics.density);
                categoryList.setLayoutParams(categoryLayoutParams);

                ViewGroup.LayoutParams clockParms = clockView.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) clockParms;
                layoutParams.width = (int) (270 * metrics.density);
                layoutParams.leftMargin = (int) (500 * metrics.density);
                clockView.setLayoutParams(layoutParams);

                //channelList Alignment
                RelativeLayout.LayoutParams channelLayoutParams = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                channelLayoutParams.width = (int) (275 * metrics.density);
                channelLayoutParams.leftMargin = (int) (215 * metrics.density);
                channelList.setLayoutParams(channelLayoutParams);

                //videoview Alignment
                RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                videoLayoutParams.width = (int) (270 * metrics.density);
                videoLayoutParams.height = (int) (136 * metrics.density);
                videoLayoutParams.leftMargin = (int) (500 * metrics.density);
                videoView.setLayoutParams(videoLayoutParams);

                //channelName Alignment
                RelativeLayout.LayoutParams channelName = (RelativeLayout.LayoutParams) channelNameView.getLayoutParams();
                channelName.width = (int) (270 * metrics.density);
                channelName.leftMargin = (int) (500 * metrics.density);
                channelName.topMargin = (int) (190 * metrics.density);

                channelNameView.setLayoutParams(channelName);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Wired outside the try above, so the search button is set up even when that setup block
        // stops early.
        searchButton = (ImageButton) findViewById(R.id.live_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });


    }

    /**
     * Results with this request code restart the current channel.
     */
    private static final int REQ_CODE_FAV_CHAN = 12219;

    /**
     * The result code is ignored; any result for the favourites request code replays
     * currentChannel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("IjkMobileTvSectionAct", "onActivityResult req=" + requestCode + ", res=" + resultCode );
        if (requestCode == REQ_CODE_FAV_CHAN) {
            playChannel(currentChannel);
        }
    }

    /**
     * Calls HomeActivity.hideSystemUi only on tablets, after layout changes and on creation.
     */
    public void returnToHomeIfTablet() {
        if (isTablet)
            HomeActivity.hideSystemUi(this);
    }

    /**
     * Returns to preview: restores the list selection unless restoreSelection is set, sizes the
     * player for the screen density, hands focus back to the lists and hides the fullscreen
     * controls.
     */
    public void hideControls() {

        if (!restoreSelection) {
            try {
                // An index outside the current list is skipped, which happens after the list was
                // replaced by a shorter one.
                if (selectedIndex < currentChannels.size()) {
                    channelList.setSelection(selectedIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        restoreSelection = false;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.densityDpi == 480) {

            ViewGroup.LayoutParams channelLayoutParams = channelList.getLayoutParams();
            channelLayoutParams.width = (int) (200 * metrics.density);
            channelList.setLayoutParams(channelLayoutParams);

            RelativeLayout.LayoutParams videolayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            videolayoutParams.width = (int) (200 * metrics.density);
            videolayoutParams.height = (int) (106 * metrics.density);
            videolayoutParams.leftMargin = (int) (395 * metrics.density);
            videolayoutParams.topMargin = (int) (50 * metrics.density);
            videoView.setLayoutParams(videolayoutParams);

            ViewGroup.LayoutParams channelLayoutParams1 = channelNameView.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) channelLayoutParams1;
            layoutParams1.width = (int) (200 * metrics.density);
            layoutParams1.leftMargin = (int) (395 * metrics.density);

            channelNameView.setLayoutParams(layoutParams1);
        } else if ( metrics.densityDpi == 560 ) {

            ViewGroup.LayoutParams categoryLayoutParams = categoryList.getLayoutParams();
            categoryLayoutParams.width = (int) (190 * metrics.density);
            categoryList.setLayoutParams(categoryLayoutParams);

            RelativeLayout.LayoutParams channeltLayoutParams = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
            channeltLayoutParams.width = (int) (275 * metrics.density);
            channeltLayoutParams.leftMargin = (int) (215 * metrics.density);
            channelList.setLayoutParams(channeltLayoutParams);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layoutParams.width = (int) (270 * metrics.density);
            layoutParams.height = (int) (136 * metrics.density);
            layoutParams.leftMargin = (int) (500 * metrics.density);
            layoutParams.topMargin = (int) (50 * metrics.density);
            videoView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams channeNameLayoutParams = (RelativeLayout.LayoutParams) channelNameView.getLayoutParams();
            channeNameLayoutParams.width = (int) (270 * metrics.density);
            channeNameLayoutParams.leftMargin = (int) (500 * metrics.density);
            channeNameLayoutParams.topMargin = (int) (190 * metrics.density);

            channelNameView.setLayoutParams(channeNameLayoutParams);



        } else {
            // Other densities use a 230 by 116 dp player at a 430 dp left margin, and only this
            // branch hides the overlay.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layoutParams.width = (int) (230 * metrics.density);
            layoutParams.height = (int) (116 * metrics.density);
            layoutParams.leftMargin = (int) (430 * metrics.density);
            layoutParams.topMargin = (int) (50 * metrics.density);
            channelInfoLayout.setVisibility( View.GONE );
            videoView.setLayoutParams(layoutParams);


        }


        videoView.clearFocus();
        videoView.setFocusable(false);

        categoryList.setFocusable(true);
        channelList.setFocusable(true);

        isFullscreen = false;

        channelList.requestFocus();

        if (nextButton != null && prevButton != null && backArrowLayout != null) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }

        returnToHomeIfTablet();

    }

    /**
     * Cancels any pending reload and stops the stream so nothing plays in the background;
     * onRestart restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(reloadRunnable);
        try {
            if (videoView != null)
                videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replays the last channel when the screen comes back after onPause stopped it.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (currentChannel != null) {
            playChannel(currentChannel);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public Animation fadeOutAnim, fadeInAnim;
    public Handler controlsHandler;
    /**
     * Fades out and hides the next, previous and back controls, but only while fullscreen; after
     * hideControls they are already hidden.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("Jova", "here");
            if (isFullscreen) {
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
     * Asks for the PIN before filling the list with the given category. Empty or blank input and a
     * wrong PIN only show a toast and keep the dialog open; a match adds the channels and closes
     * it.
     */
    public void showPinDialog(Category category) {

        try {
            final Dialog dialog = new Dialog(IjkMobileTvSectionActivity.this);
            LayoutInflater dialogInflater = getLayoutInflater();
            View view = dialogInflater.inflate(R.layout.lock_dialog, null);
            final EditText lockET = (EditText) view.findViewById(R.id.lock_et);
            Button okButton = (Button) view.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) view.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(view);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (LogFormatter.equalsText(lockET, "") || LogFormatter.isBlank(lockET)) {
                        Toast.makeText(IjkMobileTvSectionActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT)
                                .show();
                    } else if (LogFormatter.equalsText(lockET, AppConfig2.pinCode)) {
                        currentChannels.addAll(category.channels);
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                        if (dialog.isShowing())
                            dialog.dismiss();
                    } else {
                        Toast.makeText(IjkMobileTvSectionActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Moves one step down the list and plays that channel. At the last entry the current channel
     * is replayed instead: with five channels and selectedIndex 4, the same stream restarts.
     */
    public void playNext() {
        try {
            Channel chn;

            if (selectedIndex + 1 < currentChannels.size()) {
                selectedIndex = selectedIndex + 1;
                chn = currentChannels.get(selectedIndex);
            } else {
                chn = currentChannel;
            }
            playChannel(chn);

            // While fullscreen the overlay is shown or kept up for five more seconds so the new
            // channel's name is visible.
            if (isFullscreen) {

                if (channelInfoLayout.getVisibility() == View.VISIBLE)
                    lastInteractionTime = SystemClock.uptimeMillis();
                else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastInteractionTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Moves one step up the list and plays that channel; at index 0 the current channel is
     * replayed instead.
     */
    public void playPrevious() {
        try {
            Channel chn;

            if (selectedIndex - 1 >= 0) {
                selectedIndex = selectedIndex - 1;
                chn = currentChannels.get(selectedIndex);
            } else {
                chn = currentChannel;
            }
            playChannel(chn);

            if (isFullscreen) {

                if (channelInfoLayout.getVisibility() == View.VISIBLE)
                    lastInteractionTime = SystemClock.uptimeMillis();
                 else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastInteractionTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Up and down zap only while fullscreen and still fall through to the default handling. Back
     * first hides a visible overlay, then shrinks the player, and in preview finishes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
            playNext();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
            playPrevious();
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {

                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else
                    hideControls();

                return true;
            } else
                finish();
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * isDestroyed stops the EPG tick from posting again, and playback stops before the activity is
     * torn down.
     */
    @Override
    public void onDestroy() {
        isDestroyed = true;
        if (videoView != null)
            videoView.stopPlayback();
        super.onDestroy();
    }
}
