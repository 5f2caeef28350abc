/*
 * Runs a live-TV screen: category and channel lists beside a video surface that can go fullscreen,
 * played through ExoPlayer. Debounced focus handlers load channels from local stores or fetch a
 * short EPG over Volley, whose first two listings fill epgEntries, the text panels and the
 * progress bars. playChannel records the channel and resolves one redirect of its stream URL on a
 * background thread; only the newest URL reaches playStream. Buffering, end of stream or a player
 * error queue a retry that readiness cancels. initCategoryAndChannelLists must create the stores
 * before any load or save runs.
 */
package com.dalvaria.bobplayerdk.LiveTv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.SurfaceView;
import android.view.View;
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
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.StalkerProtocol;
import app.ui.TimeFormatter;
import app.ui.TrackEntry;
import app.adapters.CategoryRecyclerAdapter;
import app.adapters.LiveChannelAdapter;
import app.adapters.ShortEpgAdapter;
import app.adapters.ShortEpgTvAdapter;
import app.listeners.TvBoxExoNormalClickListener;
import app.listeners.TvBoxExoNormalFavouriteClickListener;
import app.listeners.TvBoxExoNormalShowControlsTask;
import app.model.CategoryNode;
import app.model.LiveChannel;
import app.model.Program;
import app.recycler.click.ItemClickSupport;
import app.storage.CategoryDatabase2;
import app.storage.ChannelDatabase;
import app.storage.PlayerCategoryDatabase;
import app.storage.RecentChannelStore;
import app.util.LocaleHelper;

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

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.dalvaria.bobplayerdk.HomeActivity;
import com.dalvaria.bobplayerdk.Rearrange.RearrangeLiveTvCat;
import com.dalvaria.bobplayerdk.Rearrange.RearrangeLiveTvChannels;
import com.playsupremetvapk.live.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.OkHttpClient;

/**
 * Lifecycle: onCreate builds the views and restores the last watched channel. onPause releases the
 * player and clears playOnResume. onRestart replays currentChannel. onDestroy sets isDestroyed, so
 * the repeating clock and EPG progress runnables stop reposting themselves.
 */
public class TvBoxExoNormalTvPlayerActivity extends AppCompatActivity {
  /**
   * Set in onCreate only on API 26 and above, from AppConfig2.timeZone and the device default
   * zone. The zoned EPG parser reads them, so they stay null on older devices, where the plain
   * HH:mm parser is used instead.
   */
  public ZoneId serverZone;
  public ZoneId deviceZone;

  /**
   * Refreshed at the start of every short EPG request. todayDate is formatted from nowCalendar
   * with dateFormat, and epgCalendar and todayDate are both handed to the zoned programme parser.
   */
  public Calendar epgCalendar, nowCalendar;
  public String todayDate;
  public SimpleDateFormat dateFormat, timeFormat;
  public DateTimeFormatter timeFormatter, dateFormatter;

  /**
   * Display size in pixels. onCreate snaps the height to 1080 or 720 and the width to 1920 or 1280
   * when the measured value falls close to one of them.
   */
  public static int screenHeight, screenWidth;
  public static final List<String> rangeNames = new LinkedList<String>();
  public static String datePattern = "yyyy-MM-dd", timePattern = "HH:mm";

  /**
   * Delay before retryPlayRunnable replays the current channel after buffering, end of stream or a
   * player error. With 5000, a stall that lasts longer than five seconds restarts the stream.
   */
  public int hideDelayMs = 5000;
  public ImageView sampleImg, playingSampleImg, epgSampleImg, channelLogoImage;
  public TextView channelNameText, channelProgramText,
  categoryText, currentProgramTimeText,
  resolutionText, nextProgramText, nextProgramTimeText,
  seekSecondsText, viewingProgramText, viewingDescText, viewingChannelText,
  channelsCountText, clockText;
  public RelativeLayout topRelativeLayout;
  public DisplayMetrics displayMetrics;

  public RearrangeLiveTvCat categoryList;
  public RearrangeLiveTvChannels channelList;
  public CategoryRecyclerAdapter categoryAdapter;
  public LiveChannelAdapter channelAdapter;
  /**
   * Only retryPlayRunnable is posted through this shared handler, so its removeCallbacks calls can
   * cancel pending retries. The other runnables are posted through fresh Handler instances and are
   * not cancelled by it.
   */
  public Handler handler = new Handler();
  /**
   * Replays whichever channel is current when the runnable fires, not the channel that was current
   * when it was posted.
   */
  public Runnable retryPlayRunnable = new Runnable() {
    @Override
    public void run() {
      playChannel(currentChannel);
    }
  };
  public View channelInfoLayout;
  public RelativeLayout videoViewLayout;
  /**
   * skipFocusSync is a one-shot flag that exitFullscreen reads and then resets. epgSampleDone,
   * playingSampleDone, sampleHidden, channelInfoDismissed and seekDone end their matching polling
   * runnables. playOnResume gates player.prepare in playStream.
   */
  public boolean isFullscreen, skipFocusSync = false, epgSampleDone,
  sampleHidden, playingSampleDone, reloadOnRestart, isDestroyed,
  isLoadingChannels, categoryInitialized, channelInfoDismissed,
  isFavouriteMode = false, playOnResume, showVideoLayout, fullscreenPending,
  isForwarding, isRewinding, seekDone, isTablet, isHistoryMode;
  public SurfaceView surfaceView;
  /**
   * currentChannel is the channel last passed to playChannel with a non-null value. Retries,
   * restarts, the favourite button and the playing-channel EPG refreshes all use it.
   */
  public LiveChannel currentChannel, firstChannel;
  /**
   * Stream URL of the most recent playChannel call. StreamResolverTask plays its resolved result
   * only while this still matches, so a slower lookup for an earlier channel is dropped.
   */
  public String requestedStreamUrl;
  /**
   * selectedChannelIndex is the position in channels of the chosen channel, or -1 before any
   * choice. playNextChannel and playPreviousChannel step from it, and exitFullscreen reselects it.
   * forwardSeconds and rewindSeconds accumulate pending seeks.
   */
  public int selectedChannelIndex = -1, forwardSeconds, rewindSeconds;
  public LinearLayout rearrangeInfoLayout, seekLayout;
  public SeekBar epgProgressBar, infoProgressBar;
  public UiModeManager uiModeManager;
  public Button searchButton, favouriteButton;
  public String username, password, categoryName, categoryType, videoResolution;
  public ListView shortEpgList;
  public ShortEpgAdapter shortEpgAdapter;
  public ShortEpgTvAdapter shortEpgGridAdapter;

  /**
   * 1-based position shown in the "(n / total)" counter. channelCount is the size of channels at
   * the time the counter was last set.
   */
  public int currentChannelNumber = 0;
  public int channelCount;
  /**
   * SystemClock.uptimeMillis values of the latest user action for each debounce. Every polling
   * runnable compares the current uptime against its timestamp, so repeated actions keep pushing
   * the deadline back.
   */
  public long lastChannelFocusTime, lastCategorySelectTime, lastPlayingSampleTime,
  lastSeekTime, lastInfoTouchTime;

  /**
   * Category names, with the serverPass prefix removed, that are kept out of the visible list. A
   * category whose name is listed here goes into hiddenCategories instead of MediaLists.items.
   */
  public Vector<String> categoryKeys = new Vector<String>();
  public Vector<CategoryNode> hiddenCategories = new Vector<CategoryNode>();
  public CategoryDatabase2 categoryStore;
  public ChannelDatabase channelStore;
  /**
   * channels is the vector the channel adapter shows. It is cleared and refilled in place and
   * never reassigned, so every adapter built on it sees the changes. searchResults holds the
   * unfiltered set of the current category for search and for SaveChannelOrderTask.
   */
  public Vector<LiveChannel> channels = new Vector<LiveChannel>(), searchResults;
  /**
   * Text of the last focused or clicked category row. MediaLists.findItemByName looks the category
   * up by this text.
   */
  public String selectedCategory;
  public RecentChannelStore recentStore;
  public RequestQueue requestQueue;
  public TimeFormatter progressCalculator;
  /**
   * Rebuilt by buildTrackLists each time the first frame of a stream is rendered.
   */
  public ArrayList<TrackEntry> textTracks;
  public ArrayList<TrackEntry> audioTracks;
  public ArrayList<TrackEntry> videoTracks;
  public SimpleExoPlayer player;
  public DefaultTrackSelector trackSelector;

  /**
   * Shared with the short EPG adapter built in onCreate, so clearing and refilling it and then
   * calling notifyDataSetChanged updates the visible list. It holds at most two programmes, the
   * current one first.
   */
  public Vector<Program> epgEntries = new Vector<Program>();
  /**
   * The program* fields back the browsing panel filled by fetchShortEpgByApi and
   * fetchShortEpgBasic. The nowProgram* and nextProgram* fields back the fullscreen info panel
   * filled by fetchShortEpgZoned and fetchShortEpgNowNext.
   */
  public String programInfoLine = null, programDesc = null, programTitle,
    nowProgramLine, nowProgramDesc, nowProgramTitle, nowProgramTime,
    nextProgramTitle, nextProgramTime;
  /**
   * Both parsers use the HH:mm pattern. shortTimeParser is handed to Program.parseProgram, while
   * epgTimeParser formats the current time and parses programme start and end times for the
   * progress maths.
   */
  public SimpleDateFormat shortTimeParser = new SimpleDateFormat(timePattern);
  public SimpleDateFormat epgTimeParser = new SimpleDateFormat(timePattern);

  /**
   * Scratch strings and the computed programme length shared by applyEpgTo, applyEpgProgress and
   * epgProgressRunnable. Each call overwrites them.
   */
  public String epgStartTime;
  public String currentTimeString;
  public String epgEndTime;
  public long epgDurationMs;

  /**
   * When onActivityResult receives this request code, it replays the current channel.
   */
  public final static int REQUEST_CODE_MULTIPLE_PERMISSION = 12219;

  /**
   * Debounces EPG lookups while the user scrolls through channels. It reposts itself every 100 ms
   * until more than 700 ms have passed with no new focus, then hides epgSampleImg and fetches the
   * short EPG of the selected row. Example: a chain started by focus at 0 ms, with further focus
   * at 300 and 600 ms, fetches once at about 1.4 s.
   */
  public Runnable hideEpgSampleRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        if (SystemClock.uptimeMillis() - lastChannelFocusTime > 700) {
          epgSampleDone = true;
          epgSampleImg.setVisibility(View.GONE);
          try {
            if (channelList != null && channels != null && !channels.isEmpty()) {
              // Reads the row that is selected now, after the wait, rather than the row whose
              // focus started the chain. An out-of-range position throws and is caught below.
              int channelPosition = channelList.getSelectedPosition();
              LiveChannel item = channels.get(channelPosition);
              if (item == null) {
                return;
              }

              // Both branches build the same get_short_epg request for the row's streamId, limited
              // to 50 listings. API 26 and above parse the times with zone conversion; older
              // versions use the plain HH:mm parser.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
              {
                String path = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username="+ AppConfig2.portalKey +"&password="+ AppConfig2.deviceId+"&action=get_short_epg&stream_id="+item.streamId+"&limit=50";
                fetchShortEpgByApi(path, item);
              }
              else
              {
                String path = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username="+ AppConfig2.portalKey +"&password="+ AppConfig2.deviceId+"&action=get_short_epg&stream_id="+item.streamId+"&limit=50";
                fetchShortEpgBasic(path, item);
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          if (!epgSampleDone) {
            new Handler().postDelayed(hideEpgSampleRunnable, 100);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  public Runnable hidePlayingSampleRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        if (SystemClock.uptimeMillis() - lastPlayingSampleTime > 700) {
          playingSampleDone = true;
          playingSampleImg.setVisibility(View.GONE);

          try
          {
            // Uses currentChannel as it is when the 700 ms wait ends, which is the last channel
            // played. The results go to the fullscreen now/next panel rather than the browsing
            // panel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
              String path = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username="+ AppConfig2.portalKey +"&password="+ AppConfig2.deviceId +"&action=get_short_epg&stream_id="+currentChannel.streamId+"&limit=50";
              fetchShortEpgZoned(path, currentChannel);
            }
            else
            {
              String path = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username="+ AppConfig2.portalKey +"&password="+ AppConfig2.deviceId +"&action=get_short_epg&stream_id="+currentChannel.streamId+"&limit=50";
              fetchShortEpgNowNext(path, currentChannel);
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        } else {
          if (!playingSampleDone) {
            new Handler().postDelayed(hidePlayingSampleRunnable, 100);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Debounces category focus. After more than 500 ms without a new focus event, it loads the
   * focused category's channels with the same branching as a category click, and it also sets
   * isHistoryMode.
   */
  public Runnable loadCategoryRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        if (SystemClock.uptimeMillis() - lastCategorySelectTime > 500) {
          sampleHidden = true;
          sampleImg.setVisibility(View.GONE);

          try {
            // In fullscreen the placeholder is still hidden and the chain ends, but channels is
            // left untouched.
            if (isFullscreen) {
              return;
            }
            isLoadingChannels = true;
            channels.clear();

            // If no category matches selectedCategory and null comes back, the field access on the
            // next line throws and is caught below, leaving channels already cleared.
            CategoryNode item = MediaLists.findItemByName(selectedCategory);
            // categoryName receives the category id and categoryType its display name. playChannel
            // later saves both as the recent category and filters on categoryType.
            categoryName = item.categoryId;
            categoryType = item.categoryName;

            if (categoryType != null) {

              // "Favourite" and "History" are read from the channel store under
              // serverPass-prefixed keys. Any other category loads from serverPass + "_" + its id
              // with spaces removed; for example, id "10 1" gives the suffix "_101".
              if (categoryType.equals("Favourite")) {
                isFavouriteMode = true;
                isHistoryMode = false;
                loadFavourites();
              } else if (item.categoryName.equals("History")) {
                isFavouriteMode = false;
                isHistoryMode = true;
                loadHistory();
              } else {
                isFavouriteMode = false;
                isHistoryMode = false;
                Log.d("NormalExoTvAPlayerct", "run: else called...");
                // A name containing "adult" (which also covers "adults") or "top xxx", in any
                // letter case, opens the PIN dialog. channels stays empty until the PIN is
                // accepted there.
                if (item.categoryName.toLowerCase().contains("adults") ||
                item.categoryName.toLowerCase().contains("adult") ||
                item.categoryName.toLowerCase().contains("top xxx") ) {
                  showPinDialog(item);
                }
                else {
                  String categoryCode = AppConfig2.serverPass + "_" + item.categoryId.replace(" ","").trim();
                  loadCategoryChannels(categoryCode, true);
                }
              }
            }

            // firstChannel is set only if the load above filled channels synchronously. After the
            // PIN dialog opens, the list is still empty at this point.
            try {
              if (!channels.isEmpty()) {
                firstChannel = channels.get(0);
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }

            try {
              // The counter restarts at position 1 for the newly loaded list, so an empty list
              // reads "(1 / 0)".
              channelCount = channels.size();
              if (channelsCountText != null) {
                channelsCountText.setText("(" + 1 + " / " + channelCount + ")");
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }

          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          if (!sampleHidden) {
            new Handler().postDelayed(loadCategoryRunnable, 100);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Shows the HH:mm clock and reposts itself every 20 s until isDestroyed is set. With a 20 s
   * step, the display can trail a minute change by up to 20 s.
   */
  public Runnable clockRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        if (clockText != null) {
          clockText.setText(sdf.format(calendar.getTime()));
        }
        if (!isDestroyed) {
          new Handler().postDelayed(clockRunnable, 20000);
        }
      } catch (Exception e) {
        Log.d("Devon", "Exception in setTime");
      }
    }
  };

  /**
   * Polls once a second and hides the info overlay after more than 5 s without a refresh of
   * lastInfoTouchTime. While the overlay is visible, callers refresh that timestamp instead of
   * starting a second chain.
   */
  public Runnable hideChannelInfoRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        if (SystemClock.uptimeMillis() - lastInfoTouchTime > 5000) {
          channelInfoDismissed = true;
          if (channelInfoLayout != null) {
            channelInfoLayout.setVisibility(View.GONE);
          }
          onInfoHidden();
        } else {
          if (!channelInfoDismissed) {
            new Handler().postDelayed(hideChannelInfoRunnable, 1000);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  // Applies the collected forward/backward seek once the keys have been idle for a second.
  public Runnable applySeekRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        if (SystemClock.uptimeMillis() - lastSeekTime > 1000) {
          seekDone = true;
          // seekDone is already set, so the chain ends even when seekSecondsText is missing; in
          // that case no seek is applied and the accumulators are kept.
          if (seekSecondsText != null) {
            if (isForwarding && player != null) {
              long currentPosition = player.getCurrentPosition();
              if (forwardSeconds + currentPosition <= player.getDuration()) {
                forwardSeconds *= 1000;
                player.seekTo(currentPosition + forwardSeconds);
              } else {
                player.seekTo(player.getDuration());
              }
            }
            if (isRewinding && player != null) {
              long currentPosition = player.getCurrentPosition();
              if (rewindSeconds + currentPosition <= player.getDuration()) {
                rewindSeconds *= 1000;
                player.seekTo(currentPosition + rewindSeconds);
              } else {
                player.seekTo(player.getDuration());
              }
            }
            // Clearing the accumulators and direction flags means the next seek key press starts a
            // fresh count. The seek layout is then hidden and the info overlay shown.
            forwardSeconds = 0;
            rewindSeconds = 0;
            isForwarding = false;
            isRewinding = false;
            seekLayout.setVisibility(View.GONE);
            showChannelInfo();
          }
        } else {
          if (!seekDone) {
            new Handler().postDelayed(applySeekRunnable, 100);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Every 8 s, refreshes the info overlay progress bar from the first EPG entry. When that entry's
   * end time equals the current HH:mm, it first requests a fresh short EPG for currentChannel.
   */
  public Runnable epgProgressRunnable = new Runnable() {
    @Override
    public void run() {

      try {
        if (currentChannel != null && epgEntries != null && !epgEntries.isEmpty()) {

          Calendar calendar = Calendar.getInstance();
          // the current programme has just ended, fetch the short EPG again
          if (epgEntries.get(0).endTime.equalsIgnoreCase(epgTimeParser.format(calendar.getTime())))
          {
            Log.d("NormalExoTvAPlayerct", "run: update please...");
            String url;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
              url = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username="+ AppConfig2.portalKey
                +"&password="+ AppConfig2.deviceId +"&action=get_short_epg&stream_id="
                +currentChannel.streamId + "&limit=50";
              fetchShortEpgZoned(url, currentChannel);
            }
            else
            {
              url = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username="+ AppConfig2.portalKey
                +"&password="+ AppConfig2.deviceId +"&action=get_short_epg&stream_id="
                +currentChannel.streamId + "&limit=50";
              fetchShortEpgNowNext(url, currentChannel);
            }
          }

          // The fetch above is asynchronous, so this pass still computes progress from the entries
          // already held.
          if (!epgEntries.isEmpty())
          {
            epgStartTime = String.valueOf(epgEntries.get(0).startTime);
            currentTimeString = epgTimeParser.format(calendar.getTime());
            epgEndTime = String.valueOf(epgEntries.get(0).endTime);
            if (!epgStartTime.isEmpty() && !currentTimeString.isEmpty() && !epgEndTime.isEmpty())
            {
              Date startDate1 = epgTimeParser.parse(epgStartTime);
              Date programDate1 = epgTimeParser.parse(currentTimeString);
              Date endDate1 = epgTimeParser.parse(epgEndTime);

              if ((epgStartTime.contains("PM") || epgStartTime.contains("pm")) && (currentTimeString.contains("AM") || currentTimeString.contains("am")))
              {
                long diff1 = startDate1.getTime() - programDate1.getTime();
                int hours1 = (int) (diff1 / (60 * 60 * 1000));
                int min1 = (int) (diff1 / (60 * 1000)) % 60;
                long sec1 = (int) (diff1 / (1000)) % 60;
                String currentDur = hours1 + ":" + min1 + ":" + sec1;

                long secs11 = TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(min1) + sec1;
                long secs1millis = 24 * 60 * 60L;
                long secs1m = secs1millis + secs11;
                long secs11Millis = secs1m * 1000;

                long diff12 = endDate1.getTime() - startDate1.getTime();
                int hours12 = (int) (diff12 / (60 * 60 * 1000));
                int min12 = (int) (diff12 / (60 * 1000)) % 60;
                long sec12 = (int) (diff12 / (1000)) % 60;

                long secs12 = TimeUnit.HOURS.toSeconds(hours12) + TimeUnit.MINUTES.toSeconds(min12) + sec12;
                long secs2 = secs12 * 1000;

                epgDurationMs = secs2;
                int percentage = progressCalculator.progressPercent(secs11Millis, secs2);

                infoProgressBar.setProgress(percentage);

              } else {
                // The elapsed time is now minus start, and the length is end minus start, all on
                // the same parsed day. Splitting into hours, minutes and seconds and rebuilding
                // gives back the plain difference for these whole-minute values. Example: start
                // 20:00, end 21:00 and now 20:15 give 900000 ms elapsed of 3600000 ms.
                long diff = programDate1.getTime() - startDate1.getTime();
                int hours = (int) (diff / (60 * 60 * 1000));
                int min = (int) (diff / (60 * 1000)) % 60;
                long sec = (int) (diff / (1000)) % 60;
                String currentDur = hours + ":" + min + ":" + sec;

                long secs1_1 = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;

                long diff2 = endDate1.getTime() - startDate1.getTime();
                int hours2 = (int) (diff2 / (60 * 60 * 1000));
                int min2 = (int) (diff2 / (60 * 1000)) % 60;
                long sec2 = (int) (diff2 / (1000)) % 60;
                long secs2_1 = TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(min2) + sec2;
                long secs2 = secs2_1 * 1000;
                long secs1millis = secs1_1 * 1000;

                int percentage;
                // A negative length means the end time falls earlier in the day than the start.
                if (secs2 < 0) {
                  // the programme runs past midnight
                  Date endTime1 = epgTimeParser.parse("24:00");
                  // The default lenient parser places "24:00" at the next day's midnight. So
                  // start-to-24:00 plus 00:00-to-end is the real length. Example: 23:30 to 00:30
                  // gives 30 + 30 minutes, 3600000 ms, with 900000 ms elapsed at 23:45.
                  Date startTime1 = epgTimeParser.parse("00:00");

                  long hm22Ms = endTime1.getTime() - startDate1.getTime();// programme start until 24:00
                  long tms = endDate1.getTime() - startTime1.getTime() + hm22Ms;// plus 00:00 until programme end
                  // epgDurationMs keeps the computed programme length in milliseconds.
                  epgDurationMs = tms;
                  percentage = progressCalculator.progressPercent(secs1millis, tms);
                } else {
                  epgDurationMs = secs2;
                  percentage = progressCalculator.progressPercent(secs1millis, secs2);
                }
                infoProgressBar.setProgress(percentage);
              }
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Rescheduled outside the try, so a pass that throws does not stop later updates. Only
      // isDestroyed ends the chain.
      if (!isDestroyed) {
        new Handler().postDelayed(epgProgressRunnable, 8000);
      }
    }
  };

  /**
   * Falls back to the category at list position 2, the row initCategoryAndChannelLists selects. It
   * loads that category's channels, binds a new adapter and plays the first channel. The list
   * stays invisible until 1500 ms later.
   */
  public final void loadDefaultCategory()
  {
    try
    {
      // With two or fewer categories nothing is loaded, and the adapter is bound to whatever
      // channels holds.
      if (MediaLists.items.size() > 2) {
        String categoryCode = AppConfig2.serverPass + "_" + MediaLists.items.get(2).categoryId.replace(" ", "").trim();
        // false skips the adapter notify, because a new adapter is created just below.
        loadCategoryChannels(categoryCode, false);
        categoryName = MediaLists.items.get(2).categoryId;
        categoryType = MediaLists.items.get(2).categoryName;
      }

      new Handler().postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          channelList.setVisibility(View.VISIBLE);
        }
      }, 1500);
      // A fresh adapter is bound on every call, and it wraps the shared channels vector.
      channelAdapter = new LiveChannelAdapter(TvBoxExoNormalTvPlayerActivity.this, channels, uiModeManager, displayMetrics.densityDpi);
      channelList.setAdapter(channelAdapter);
      channelList.setVisibility(View.INVISIBLE);
      try {
        if (channels != null && !channels.isEmpty()) {
          channelCount = channels.size();
          if (channelsCountText != null) {
            channelsCountText.setText("(" + 1 + " / " + channelCount + ")");
          }
          int ccIndex = 0;
          viewingChannelText.setText(channels.get(ccIndex).num + ". " + channels.get(ccIndex).name);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // searchResults holds the category in the order the store returned it, before the index sort
      // applied to channels, so the channel played here is the store's first entry.
      if (searchResults != null && !searchResults.isEmpty()) {
        selectedChannelIndex = 0;
        playChannel(searchResults.get(selectedChannelIndex));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Stops and releases the player and drops the reference, so the next playStream builds a new
   * player through initPlayer. With no player, it does nothing.
   */
  public void releasePlayer() {
    if (player != null) {
      player.stop();
      player.release();
      player = null;
    }
  }

  /**
   * Replaces channels with the favourites stored under serverPass + "_Favourite", sorted by stored
   * index, and reloads MediaLists.channelNames with the favourite names. searchResults gets a
   * copy, so search and order saving work over the full favourite set.
   */
  public final void loadFavourites()
  {
    try
    {
      channels.clear();
      MediaLists.channelNames.clear();
      String categoryCode = AppConfig2.serverPass + "_Favourite";
      channels.addAll(channelStore.getChannels(categoryCode));
      MediaLists.channelNames.addAll(channelStore.getChannelNames(categoryCode));
      Collections.sort(channels, new Comparator<LiveChannel>()
      {
        @Override
        public int compare(LiveChannel o1, LiveChannel o2)
        {
          return o1.index - o2.index;
        }
      });
      searchResults = new Vector<LiveChannel>(channels);

      channelAdapter.notifyDataSetChanged();
      channelList.invalidate();
      channelList.setSelectedPosition(0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Same as loadFavourites but for the "_History" key. It keeps the store's order and leaves
   * MediaLists.channelNames unchanged.
   */
  public final void loadHistory()
  {
    try
    {
      channels.clear();
      String categoryCode = AppConfig2.serverPass + "_History";
      channels.addAll(channelStore.getChannels(categoryCode));
      searchResults = new Vector<LiveChannel>(channels);

      channelAdapter.notifyDataSetChanged();
      channelList.invalidate();
      channelList.setSelectedPosition(0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Walks every renderer, track group and track of the mapped info and files each format under
   * text, audio or video by its renderer type. Each entry records the track index, the group array
   * and the renderer index; text and audio are labelled by language, video by bitrate. A null info
   * leaves all three lists empty.
   */
  public final void buildTrackLists(MappingTrackSelector.MappedTrackInfo mappedTrackInfo){

    textTracks = new ArrayList<>();
    audioTracks = new ArrayList<>();
    videoTracks = new ArrayList<>();
    if(mappedTrackInfo != null)
    for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
      TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
      for (int trackGroupIndex = 0; trackGroupIndex < trackGroups.length; trackGroupIndex++) {
        TrackGroup trackGroup = trackGroups.get(trackGroupIndex);
        for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {

          Format format = trackGroup.getFormat(trackIndex);
          int trackType = player.getRendererType(rendererIndex);
          switch (trackType) {
            // Renderer types 3, 1 and 2 are ExoPlayer's text, audio and video track types. CEA-608
            // caption tracks are skipped; continue moves on to the next track of the group.
            case 3: // text
              if(format.sampleMimeType.equals("application/cea-608")){
                continue;
              }
              textTracks.add(new TrackEntry(trackIndex,trackGroups,rendererIndex,format.language));
              break;
            case 1: // audio
              audioTracks.add(new TrackEntry(trackIndex,trackGroups,rendererIndex,format.language));
              break;
            case 2: // video
              videoTracks.add(new TrackEntry(trackIndex,trackGroups,rendererIndex,String.valueOf(format.bitrate)));
              break;
          }
        }
      }
    }

    // When any text track exists, a sentinel entry with track and renderer index -1 goes first, so
    // real text tracks start at position 1.
    if(textTracks.size()>0)
      textTracks.add(0,new TrackEntry(-1,null,-1,"dddddd"));
  }

  /**
   * Requests the short EPG for a channel being browsed. On API 26 and above, the response's first
   * two listings are parsed with zone conversion into epgEntries, the first fills the browsing
   * panel, and applyEpgTo sets the browsing progress bar. The title is stored in channel.extra, or
   * an empty string when the response has no listings.
   */
  public final synchronized void fetchShortEpgByApi(String path, final LiveChannel channel)
  {
    try
    {
      // The calendars and today's date are captured when the request is built, not when the
      // response arrives, and those are the values the zoned parser receives.
      epgCalendar = Calendar.getInstance();
      nowCalendar = Calendar.getInstance();
      todayDate = dateFormat.format(nowCalendar.getTime());
      timeFormat.format(nowCalendar.getTime());

      // The request queue is created on first use and reused for every later EPG request.
      if (requestQueue == null)
      {
        requestQueue = Volley.newRequestQueue(this);
      }

      // Cleared before sending, so a response without a usable first listing shows empty text
      // rather than the previous channel's programme. On a network error only a stack trace is
      // printed, and the visible texts stay as they were.
      programInfoLine = null;
      programDesc = null;
      programTitle = "";

      Request sr = new StringRequest(Request.Method.GET, path, new Response.Listener()
      {
        @Override
        public void onResponse(Object response)
        {
          String json = (String) response;
          try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

              JSONArray ja = new JSONObject(json).getJSONArray("epg_listings");
              epgEntries.clear();

              if (ja.length() == 0) {
                programTitle = "";
                viewingProgramText.setText("");
                if (epgProgressBar != null)
                  epgProgressBar.setProgress(0);
                viewingDescText.setText("");
                (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? shortEpgGridAdapter : shortEpgAdapter).notifyDataSetChanged();
                shortEpgList.invalidate();
                channel.extra = "";
              }
              else
              {
                // Only listing indexes 0 and 1 are parsed. A null parse is skipped, so if index 0
                // fails, epgEntries may hold only index 1 while the panel texts are cleared below.
                for (int i = 0; i < ja.length() && i <= 1; i++) {
                  Program program = Program.parseProgramZoned(ja.getJSONObject(i), serverZone, deviceZone, epgCalendar, timeFormatter, todayDate, dateFormatter);

                  if (program != null) {
                    epgEntries.add(program);
                    if (i == 0) {
                      programInfoLine = program.startTime + " - " + program.endTime + "     " + program.title;
                      programDesc = program.description;
                      programTitle = program.title;
                      applyEpgTo(program, channel);
                    }
                  }
                }

                (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? shortEpgGridAdapter : shortEpgAdapter).notifyDataSetChanged();
                shortEpgList.invalidate();
                // programInfoLine stays null when index 0 did not parse; that clears the title
                // text and resets the browsing bar.
                if (viewingProgramText != null && programInfoLine != null) {
                  viewingProgramText.setText(programInfoLine);
                } else {
                  programTitle = "";
                  viewingProgramText.setText("");
                  if (epgProgressBar != null)
                    epgProgressBar.setProgress(0);
                }
                if (viewingDescText != null && programDesc != null) {
                  viewingDescText.setText(programDesc);
                } else {
                  viewingDescText.setText("");
                }

                // channel.extra is written only once a channel adapter exists.
                try {
                  if (channel != null) {
                    if (channelAdapter != null) {
                      channel.extra = programTitle;
                    }
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }

          }catch (Exception e){
            e.printStackTrace();
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          error.printStackTrace();
        }
      });
      // 4000 ms timeout, no retries and no response cache. Every call reaches the server, and a
      // server slower than 4 s produces an error.
      sr.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
      sr.setShouldCache(false);
      requestQueue.add(sr);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Used by its callers below API 26 to fetch the now/next EPG of the playing channel with plain
   * HH:mm parsing. Index 0 fills the fullscreen panel's current title and time range and both
   * progress bars through applyEpgProgress; index 1 fills the next title and range. The browsing
   * panel texts get the current programme too.
   */
  public final synchronized void fetchShortEpgNowNext(String path, final LiveChannel channel)
  {
    try
    {
      epgCalendar = Calendar.getInstance();
      nowCalendar = Calendar.getInstance();
      todayDate = dateFormat.format(nowCalendar.getTime());
      timeFormat.format(nowCalendar.getTime());

      if (requestQueue == null)
      {
        requestQueue = Volley.newRequestQueue(this);
      }

      // All now/next fields are nulled first, so a response that lacks either listing clears the
      // matching texts.
      nowProgramLine = null;
      nowProgramDesc = null;
      nowProgramTitle = null;
      nowProgramTime = null;
      nextProgramTitle = null;
      nextProgramTime = null;
      programTitle = "";

      Request sr = new StringRequest(Request.Method.GET, path, new Response.Listener()
      {
        @Override
        public void onResponse(Object response)
        {
          String json = (String) response;
          try {
              JSONObject j = new JSONObject(json);
              JSONArray ja = j.getJSONArray("epg_listings");
              epgEntries.clear();
              for (int i = 0; i < ja.length(); i++) {
                Program program = Program.parseProgram(ja.getJSONObject(i), shortTimeParser);
                if (program != null) {
                  // A parsed listing past index 1 ends the loop, so epgEntries keeps at most the
                  // current and the next programme.
                  if (i > 1) {
                    break;
                  } else {
                    epgEntries.add(program);
                    if (i == 0) {
                      nowProgramLine = program.startTime + " - " + program.endTime + "     " + program.title;
                      nowProgramDesc = program.description;
                      nowProgramTitle = program.title;
                      nowProgramTime = program.startTime + " - " + program.endTime;
                      applyEpgProgress(program);
                    }

                    if (i == 1) {
                      nextProgramTitle = program.title;
                      nextProgramTime = program.startTime + " - " + program.endTime;
                    }
                  }
                }
              }

              (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? shortEpgGridAdapter : shortEpgAdapter).notifyDataSetChanged();
              shortEpgList.invalidate();

              if (channelProgramText != null && currentProgramTimeText != null && nowProgramTitle != null && nowProgramTime != null) {
                channelProgramText.setText(nowProgramTitle);
                currentProgramTimeText.setText(nowProgramTime);
                programTitle = nowProgramTitle;
              } else {
                // programTitle takes nowProgramTitle even when it is null, so channel.extra can
                // end up null on this path, while both progress bars are reset to 0.
                programTitle = nowProgramTitle;
                channelProgramText.setText("");
                currentProgramTimeText.setText("");
                if (epgProgressBar != null)
                  epgProgressBar.setProgress(0);
                if (infoProgressBar != null)
                  infoProgressBar.setProgress(0);
              }

              if (nextProgramText != null && nextProgramTimeText != null && nextProgramTitle != null && nextProgramTime != null) {
                nextProgramText.setText(nextProgramTitle);
                nextProgramTimeText.setText(nextProgramTime);
              } else {
                nextProgramText.setText("");
                nextProgramTimeText.setText("");
              }

              if (viewingProgramText != null && nowProgramLine != null) {
                viewingProgramText.setText(nowProgramLine);
              } else {
                viewingProgramText.setText("");
              }

              if (viewingDescText != null && nowProgramDesc != null) {
                viewingDescText.setText(nowProgramDesc);
              } else {
                viewingDescText.setText("");
              }

              try {
                if (channel != null) {
                  if (channelAdapter != null) {
                    channel.extra = programTitle;
                  }
                }
              } catch (Exception e) {
                e.printStackTrace();
              }

          }catch (Exception e){
            e.printStackTrace();
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          error.printStackTrace();
        }
      });
      sr.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
      sr.setShouldCache(false);
      requestQueue.add(sr);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

/**
 * Pre-API-26 counterpart of fetchShortEpgByApi, with the same browsing-panel updates and
 * channel.extra handling. Listings are parsed by Program.parseProgram with shortTimeParser instead
 * of the zone conversion.
 */
public final synchronized void fetchShortEpgBasic(String path, final LiveChannel channel)
{
  try
  {
    epgCalendar = Calendar.getInstance();
    nowCalendar = Calendar.getInstance();
    todayDate = dateFormat.format(nowCalendar.getTime());
    timeFormat.format(nowCalendar.getTime());

    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(this);
    }
    programInfoLine = null;
    programDesc = null;
    programTitle = "";

    Request sr = new StringRequest(Request.Method.GET, path, new Response.Listener() {
      @Override
      public void onResponse(Object response) {
        String json = (String) response;
        try
        {
          JSONObject j = new JSONObject(json);
          JSONArray ja = j.getJSONArray("epg_listings");
          epgEntries.clear();

          // An empty listing array clears the panel texts, resets the browsing bar and sets
          // channel.extra to an empty string.
          if (ja.length() == 0) {
            programTitle = "";
            viewingProgramText.setText("");
            if (epgProgressBar != null)
              epgProgressBar.setProgress(0);
            viewingDescText.setText("");
            (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? shortEpgGridAdapter : shortEpgAdapter).notifyDataSetChanged();
            shortEpgList.invalidate();
            channel.extra = "";
          }
          else
          {
            for (int i = 0; i < ja.length() && i <= 1; i++) {
              Program program = Program.parseProgram(ja.getJSONObject(i), shortTimeParser);

              if (program != null) {
                epgEntries.add(program);
                if (i == 0) {
                  programInfoLine = program.startTime + " - " + program.endTime + "     " + program.title;
                  programDesc = program.description;
                  programTitle = program.title;
                  applyEpgTo(program, channel);
                }
              }
            }

            (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? shortEpgGridAdapter : shortEpgAdapter).notifyDataSetChanged();
            shortEpgList.invalidate();
            if (viewingProgramText != null && programInfoLine != null) {
              viewingProgramText.setText(programInfoLine);
            } else {
              programTitle = "";
              viewingProgramText.setText("");
              if (epgProgressBar != null)
                epgProgressBar.setProgress(0);
            }
            if (viewingDescText != null && programDesc != null) {
              viewingDescText.setText(programDesc);
            } else {
              viewingDescText.setText("");
            }

            try {
              if (channel != null) {
                if (channelAdapter != null) {
                  channel.extra = programTitle;
                }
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
    sr.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
    sr.setShouldCache(false);
    requestQueue.add(sr);
  }
  catch (Exception e)
  {
    e.printStackTrace();
  }
}

  /**
   * Refreshes the favourite channel names from the database.
   *
   * @param reloadChannels "yes" also refreshes the channel list
   */
  public final void refreshFavourites(String reloadChannels)
  {
    try {
      if (channelStore != null) {
        String categoryCode = AppConfig2.serverPass + "_Favourite";
        MediaLists.channelNames.clear();
        MediaLists.channelNames.addAll(channelStore.getChannelNames(categoryCode));
      }

      // Any value other than "yes", in any letter case, only reloads MediaLists.channelNames. A
      // null argument throws and is caught.
      if (reloadChannels.equalsIgnoreCase("yes")) {
        channelAdapter.notifyDataSetChanged();
        channelList.invalidate();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the screen in a fixed order: window flags and layout, background, EPG list, buttons and
   * text views, progress bars, surface click handling, clock, date and zone formatters, and the
   * EPG progress loop. Then come the category and channel lists and, last, the restore of the
   * remembered channel or the default category.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    isTablet = getResources().getBoolean(R.bool.isTablet);
    displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    Log.d("NormalExoTvAPlayerct", "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
    uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
    // isTvDevice picks the TV layout or the touch layout. The same test later picks the EPG
    // adapter to notify and the windowed video size used by exitFullscreen.
    setContentView((HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) ? R.layout.activity_tv_box_exo_normal_tv_player_tv : R.layout.activity_tv_box_exo_normal_tv_player);
    // Tablets additionally hide the action bar and the system UI; both paths keep the screen on
    // and use fullscreen window flags.
    if (isTablet) {

      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().getDecorView().setSystemUiVisibility(View.GONE);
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

      topRelativeLayout = findViewById(R.id.top_relative_layout);
      // Glide loads the background drawable asynchronously. The fallback colour is shown while
      // loading and if loading fails, and the catch covers a failure to start the load.
      Glide.with(this)
        .load(Integer.valueOf(R.drawable.live_tv_back))
        .into(new CustomTarget() {
          @Override
          public void onResourceReady(Object drawable, Transition transition) {
            Drawable drawable1 = (Drawable) drawable;
            topRelativeLayout.setBackground(drawable1);
          }

          @Override
          public void onLoadStarted(Drawable errorDrawable) {
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(TvBoxExoNormalTvPlayerActivity.this, R.color.colorSettingBackground));
          }

          @Override
          public void onLoadFailed(Drawable placeholder) {
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(TvBoxExoNormalTvPlayerActivity.this, R.color.colorSettingBackground));
          }

          @Override
          public void onLoadCleared(Drawable placeholder) {

          }
        });
    } catch (Exception ex) {
      topRelativeLayout.setBackgroundColor(ContextCompat.getColor(TvBoxExoNormalTvPlayerActivity.this, R.color.colorSettingBackground));
      ex.printStackTrace();
    }

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    Log.d("NormalExoTvAPlayerct", "metrics density: " + metrics.density);
    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    // Heights from 1001 to 1399 become 1080 and from 651 to 799 become 720; for example, 736
    // becomes 720. Other heights are kept as measured.
    screenHeight = wm.getDefaultDisplay().getHeight();
    Log.d("NormalExoTvAPlayerct", "Height: " + screenHeight);

    if (screenHeight > 1000 && screenHeight < 1400) {
      screenHeight = 1080;
    } else if (screenHeight > 650 && screenHeight < 800) {
      screenHeight = 720;
    }

    screenWidth = wm.getDefaultDisplay().getWidth();
    Log.d("NormalExoTvAPlayerct", "Width: " + screenWidth);

    // Widths from 1851 to 1999 become 1920 and from 1201 to 1349 become 1280; for example, 1334
    // becomes 1280.
    if (screenWidth > 1850 && screenWidth < 2000) {
      screenWidth = 1920;
    } else if (screenWidth > 1200 && screenWidth < 1350) {
      screenWidth = 1280;
    }

    shortEpgList = findViewById(R.id.short_epg);
    if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
      shortEpgGridAdapter = new ShortEpgTvAdapter(epgEntries, this);
      shortEpgList.setAdapter(shortEpgGridAdapter);
    } else {
      shortEpgAdapter = new ShortEpgAdapter(epgEntries, this);
      shortEpgList.setAdapter(shortEpgAdapter);
    }
    // Not focusable, so D-pad focus moves only among the category list, the channel list and the
    // buttons.
    shortEpgList.setFocusable(false);

    playingSampleImg = findViewById(R.id.playing_sample_img);
    epgSampleImg = findViewById(R.id.epg_sample_img);
    try {

      searchButton = findViewById(R.id.search_button);
      favouriteButton = findViewById(R.id.favourite_button);
      // Both buttons start invisible. TvBoxExoNormalShowControlsTask runs 1300 ms later with this
      // activity.
      searchButton.setVisibility(View.INVISIBLE);
      favouriteButton.setVisibility(View.INVISIBLE);
      new Handler().postDelayed(new TvBoxExoNormalShowControlsTask(this), 1300);
      searchButton.setOnClickListener(new TvBoxExoNormalClickListener(this));
      String favCategoryName = AppConfig2.serverPass+"_Favourite";
      if(currentChannel!=null && channelStore != null) {
        if (channelStore.getChannelNames(favCategoryName).contains(currentChannel.name)) {
          favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
        } else {
          favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
        }
      }
      // The favourite listener receives the same serverPass-prefixed favourite key that the
      // channel store uses.
      favouriteButton.setOnClickListener(new TvBoxExoNormalFavouriteClickListener(this,""+favCategoryName));

    } catch (Exception e) {
      e.printStackTrace();
    }
    viewingProgramText = findViewById(R.id.viewing_channel_program);
    viewingDescText = findViewById(R.id.viewing_channel_desc);
    viewingChannelText = findViewById(R.id.viewing_channel_text);
    channelsCountText = findViewById(R.id.channels_count);

    channelInfoLayout = findViewById(R.id.channel_info_layout);
    channelLogoImage = findViewById(R.id.channel_full_logo);
    channelNameText = findViewById(R.id.channel_full_name);
    channelProgramText = findViewById(R.id.channel_full_program);
    categoryText = findViewById(R.id.channels_category);
    currentProgramTimeText = findViewById(R.id.current_program_date_time);
    nextProgramText = findViewById(R.id.channel_next_full_program);
    nextProgramTimeText = findViewById(R.id.next_program_date_time);
    epgProgressBar = findViewById(R.id.progressBar);
    // Both bars run from 0 to 100 and receive the values returned by
    // progressCalculator.progressPercent.
    epgProgressBar.setProgress(0);
    epgProgressBar.setMax(100);
    infoProgressBar = findViewById(R.id.progressBar2);
    infoProgressBar.setProgress(0);
    infoProgressBar.setMax(100);
    progressCalculator = new TimeFormatter();
    // Seek accumulators and direction flags start cleared. applySeekRunnable resets them the same
    // way after each seek.
    forwardSeconds = 0;
    rewindSeconds = 0;
    isForwarding = false;
    isRewinding = false;
    seekSecondsText = findViewById(R.id.sec_forward);
    seekLayout = findViewById(R.id.forward_backward_layout);
    seekLayout.setVisibility(View.GONE);

    try {
      skipFocusSync = false;
      reloadOnRestart = false;

      username = AppConfig2.portalKey;
      password = AppConfig2.deviceId;
      isFavouriteMode = false;

      // playStream prepares the player only while this is true; onPause clears it and onResume
      // sets it again.
      playOnResume = true;

      categoryInitialized = false;
      refreshFavourites("no");

      surfaceView = findViewById(R.id.surfaceView);
      Log.d("NormalExoTvAPlayerct", "onCreate: " + (screenWidth * 9) / 16);
      surfaceView.clearFocus();
      surfaceView.setFocusable(false);
      // Tapping the video toggles between fullscreen and the windowed layout.
      surfaceView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (!isFullscreen) {
            enterFullscreen();
          } else {
            exitFullscreen();
          }
        }
      });

      sampleImg = findViewById(R.id.sample_img);
      resolutionText = findViewById(R.id.channel_resolution);

      videoViewLayout = findViewById(R.id.video_view_rl);
      showVideoLayout = false;
      rearrangeInfoLayout = findViewById(R.id.rearrange_info_layout);
      rearrangeInfoLayout.setVisibility(View.GONE);

      try {

        clockText = findViewById(R.id.vod_date_time);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        clockText.setText(sdf.format(calendar.getTime()));
        // Starts the clock chain; from then on clockRunnable reposts itself every 20 s.
        new Handler().postDelayed(clockRunnable, 20000);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Initialize both formatters here:
      dateFormat = new SimpleDateFormat(datePattern);
      timeFormat = new SimpleDateFormat(timePattern);

      // Zone conversion is set up only on API 26 and above, where java.time is available.
      // AppConfig2.timeZone must be an id that ZoneId.of accepts; otherwise the exception reaches
      // the outer catch and the remaining setup below is skipped.
      if (Build.VERSION.SDK_INT >= 26) {
        String timeZone = AppConfig2.timeZone;
        serverZone = ZoneId.of(timeZone);
        String deviceTimeZone = TimeZone.getDefault().getID();
        deviceZone = ZoneId.of(deviceTimeZone);

        timeFormatter = DateTimeFormatter.ofPattern(timePattern);
        dateFormatter = DateTimeFormatter.ofPattern(datePattern);
        Log.d("NormalExoTvAPlayerct", "onCreate: "+AppConfig2.timeZone+" "+serverZone+" "+deviceZone);
      }

      // The EPG progress loop starts 3 s after creation and then runs every 8 s.
      new Handler().postDelayed(epgProgressRunnable, 3000);

      // Must run before the restore below, because it creates recentStore and channelStore and
      // fills MediaLists.items.
      initCategoryAndChannelLists();

      String categoryId = recentStore.getCategoryId();
      // With no remembered category, the screen starts with the default category.
      if (categoryId == null || categoryId.isEmpty()) {
        Log.d("NormalExoTvAPlayerct", "Fresh Load: 5");
        loadDefaultCategory();
      } else {
        Log.d("NormalExoTvAPlayerct", "onCreate: reload...");
        String viewingChannelCategory = recentStore.getCategoryId();
        String viewingChannelCategoryName = recentStore.getCategoryName();
        String viewingChannelName = recentStore.getChannelName();
        // If any of the three remembered values is blank, onCreate returns with no category loaded
        // and nothing playing.
        if (viewingChannelCategory == null || viewingChannelCategory.isEmpty() || viewingChannelCategoryName == null || viewingChannelCategoryName.isEmpty() || viewingChannelName == null || viewingChannelName.isEmpty()) {
          return;
        }
        Log.d("NormalExoTvAPlayerct", "onCreate1: " + viewingChannelCategory);
        Log.d("NormalExoTvAPlayerct", "onCreate2: " + viewingChannelCategoryName);
        Log.d("NormalExoTvAPlayerct", "onCreate4: " + viewingChannelName);
        // A remembered Favourite category is restored from the favourite store by channel name.
        if (viewingChannelCategoryName.equalsIgnoreCase("Favourite"))
        {
          loadFavouriteChannel(viewingChannelName);
        }
        else
        {
          if (MediaLists.items.size() > 2) {
            String categoryCode = AppConfig2.serverPass + "_" + viewingChannelCategory.replace(" ","").trim();
            // The remembered channel is then matched by exact name within the reloaded category,
            // and the first match wins.
            loadCategoryChannels(categoryCode, false);
            categoryName = viewingChannelCategory;
            categoryType = viewingChannelCategoryName;
          }

          channelAdapter = new LiveChannelAdapter(this, channels, uiModeManager, metrics.densityDpi);
          channelList.setAdapter(channelAdapter);
          if (channels != null) {
            int ccIndex = -1;
            for (int i = 0; i < channels.size(); i++) {
              if (channels.get(i).name.equals(viewingChannelName)) {
                ccIndex = i;
                break;
              }
            }

            if (ccIndex != -1) {
              Log.d("NormalExoTvAPlayerct", "onCreate channel index: " + ccIndex);
              selectedChannelIndex = ccIndex;
              categoryText.setText("" + viewingChannelCategoryName);
              try {
                currentChannelNumber = ccIndex + 1;
                channelCount = channels.size();
                if (channelsCountText != null) {
                  channelsCountText.setText("(" + currentChannelNumber + " / " + channelCount + ")");
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              // The category row defaults to 2, the default category, and is replaced by the first
              // category whose name equals the remembered type.
              int catIndex = 2;
              for (int ia = 0; ia < MediaLists.items.size(); ia++) {
                if (MediaLists.items.get(ia).categoryName.equals(categoryType)) {
                  catIndex = ia;
                  break;
                }
              }
              Log.d("NormalExoTvAPlayerct", "onCreate: cat index: " + catIndex);
              if (catIndex != -1) {
                categoryList.setSelectedPosition(catIndex);
              }
              LiveChannel genericChannel = channels.get(ccIndex);
              if (genericChannel != null) {
                channelList.setSelectedPosition(ccIndex);
                // A restored channel starts in fullscreen with the info overlay showing.
                enterFullscreen();
                playChannel(genericChannel);
              } else {
                Log.d("NormalExoTvAPlayerct", "Fresh Load: 1");
                loadDefaultCategory();
              }
            } else {
              Log.d("NormalExoTvAPlayerct", "Fresh Load: 2");
              loadDefaultCategory();
            }
          } else {
            Log.d("NormalExoTvAPlayerct", "Fresh Load: 3");
            loadDefaultCategory();
          }
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the player with an adaptive track selector and preferred extension renderers. It then
   * attaches the surface and the listeners that drive retries, overlay hiding and track lists.
   */
  public final void initPlayer() {

    AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
    trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
    // The four buffer values are the minimum buffer of 15 s, the maximum of 50 s, 2.5 s needed to
    // start playback and 5 s needed to resume after a rebuffer. Time thresholds take priority over
    // the size target.
    DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(15000, 50000, 2500, 5000)
      .setPrioritizeTimeOverSizeThresholds(true).build();

    player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER))
      .setTrackSelector(trackSelector).setLoadControl(loadControl).build();
    player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
    player.setVideoSurfaceView(surfaceView);

    Player.EventListener listener = new Player.EventListener() {
      @Override
      public void onPlayerError(ExoPlaybackException error) {
        Log.d("NormalExoTvAPlayerct", "onPlayerError: called ");
        // On an error the info overlay is shown for 2 s if it was hidden, and a retry is queued on
        // the shared handler.
        if (player != null && currentChannel != null) {
          if (channelInfoLayout.getVisibility() == View.GONE) {
            channelInfoLayout.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                channelInfoLayout.setVisibility(View.GONE);
                onInfoHidden();
              }
            }, 2000);
          }
          handler.postDelayed(retryPlayRunnable, hideDelayMs);
        }
      }

      @Override
      public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        switch (playbackState) {
          // Buffering and end of stream queue a retry of the current channel after hideDelayMs.
          // Reaching READY removes every queued retry, so only a stall longer than 5 s replays the
          // channel.
          case Player.STATE_BUFFERING:
            if (player != null && currentChannel != null) {
              Log.d("NormalExoTvAPlayerct", "state buffer...: ");
              handler.postDelayed(retryPlayRunnable, hideDelayMs);
            }
            break;
          case Player.STATE_READY:
            handler.removeCallbacks(retryPlayRunnable);
            if (videoViewLayout != null) {
              videoViewLayout.setVisibility(View.GONE);
            }
            if (player != null && resolutionText != null) {
              try {
                // The resolution text reads width x height, for example "1920 x 1080". A missing
                // video format throws and is caught, leaving the old text.
                videoResolution = player.getVideoFormat().width + " x " + player.getVideoFormat().height;
                resolutionText.setText(videoResolution);
                try {
                  String resoName;
                  if (currentChannel != null) {
                    resoName = StalkerProtocol.resolutionName(player.getVideoFormat().width);
                    if (currentChannel.name.contains("HEVC")) {
                      resoName = resoName + "  HEVC";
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
          case Player.STATE_ENDED:
            if (player != null && currentChannel != null) {
              Log.d("NormalExoTvAPlayerct", "state end...: ");
              handler.postDelayed(retryPlayRunnable, hideDelayMs);
            }
            break;
          default:
            break;
        }
      }
    };
    player.addListener(listener);

    VideoListener listener2 = new VideoListener() {
      @Override
      public void onRenderedFirstFrame() {
        Log.e("NormalExoTvAPlayerct", "play");
        // The first rendered frame also cancels pending retries, hides the overlay layout and
        // rebuilds the track lists from the current mapping.
        handler.removeCallbacks(retryPlayRunnable);
        if (videoViewLayout != null) {
          videoViewLayout.setVisibility(View.GONE);
        }

        buildTrackLists(trackSelector.getCurrentMappedTrackInfo());
      }
    };

    player.addVideoListener(listener2);
  }

  /**
   * Initialise both the category and channel lists. The category list
   * shows the stored categories minus hiddenCategories, and tapping a
   * category loads its channels into the channel list.
   */
  public final void initCategoryAndChannelLists()
  {
    try
    {
      // The stores are created here, so every later load and save depends on this method having
      // run first.
      recentStore = new RecentChannelStore(this);
      categoryStore = new CategoryDatabase2(this);
      channelStore = new ChannelDatabase(this);
      // All shared lists are emptied first, so a repeat call rebuilds everything from the
      // databases.
      categoryKeys.clear();
      hiddenCategories.clear();
      MediaLists.items.clear();
      channels.clear();
      selectedCategory = "";
      // Hidden category keys are stored with a server prefix, and only keys of the current server
      // are kept. Example: if serverPass is "S1", the key "S1Sports" adds "Sports".
      Vector<String> loadedKeys = new PlayerCategoryDatabase(this).getTvCategories("catptable");
      if (!loadedKeys.isEmpty())
      {
        for (String k : loadedKeys)
        {
          if (k.startsWith(AppConfig2.serverPass))
          {
            // strip server prefix so keys match items[].categoryName
            categoryKeys.add(k.substring(AppConfig2.serverPass.length()));
          }
        }
      }
      categoryList = findViewById(R.id.live_tv_cat_list_view);
      categoryList.setNumColumns(1);
      channelList = findViewById(R.id.live_tv_channels_list_view);
      channelList.setNumColumns(1);

      // A long press on a category puts the category list into rearrange mode.
      ItemClickSupport.get(categoryList).itemLongClickListener =
        new ItemClickSupport.OnItemLongClickListener()
        {
          @Override
          public boolean onItemLongClick(RecyclerView recyclerView, final int position, View v)
          {
            Toast.makeText(TvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
            startCategoryRearrange();
            return true;
          }
        };

      ItemClickSupport.get(categoryList).itemClickListener = new ItemClickSupport.OnItemClickListener()
        {
          @Override
          public void onItemClick(RecyclerView recyclerView, int position, View v)
          {

            // In rearrange mode, a click ends that mode and saves the order instead of loading a
            // category.
            if (categoryList.isReArrangeMode())
            {
              stopCategoryRearrange();
            }
            else
            {
              try
              {

                // Unlike focus, a click loads the category at once, and only outside fullscreen.
                if (!isFullscreen)
                {
                  if (v != null)
                  {
                    TextView tv = v.findViewById(R.id.cat_name);
                    if (tv != null)
                    {
                      if (categoryText != null)
                      {
                        categoryText.setText("" + tv.getText().toString());
                        selectedCategory = tv.getText().toString();
                      }
                    }
                  }

                  channels.clear();

                  CategoryNode item = MediaLists.findItemByName(selectedCategory);
                  categoryName = item.categoryId;
                  categoryType = item.categoryName;

                  if (categoryType != null)
                  {

                    if (categoryType.equals("Favourite"))
                    {
                      isFavouriteMode = true;
                      loadFavourites();
                    }
                    else if (item.categoryName.equals("History"))
                    {
                      isFavouriteMode = false;
                      loadHistory();
                    }
                    else
                    {
                      isFavouriteMode = false;
                      Log.d("NormalExoTvAPlayerct", "run: else called...");
                      if (item.categoryName.toLowerCase().contains("adults") ||
                          item.categoryName.toLowerCase().contains("adult") ||
                          item.categoryName.toLowerCase().contains("top xxx") ) {
                        showPinDialog(item);
                      }
                      else {
                        String categoryCode = AppConfig2.serverPass+"_"+item.categoryId.replace(" ","").trim();
                        loadCategoryChannels(categoryCode, true);
                      }
                    }
                  }

                  try
                  {
                    if (!channels.isEmpty())
                    {
                      LiveChannel firstItem = channels.get(0);
                    }
                  }
                  catch (Exception e)
                  {
                    e.printStackTrace();
                  }

                  try
                  {
                    channelCount = channels.size();
                    if (channelsCountText != null)
                    {
                      channelsCountText.setText("(" + 1 + " / " + channelCount + ")");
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
          }
        };

      ItemClickSupport.get(categoryList).itemFocusListener = new ItemClickSupport.OnItemFocusChangeListener() {
        @Override
        public void onItemFocusChange(RecyclerView recyclerView, int i, View v, boolean hasFocus) {
          if (hasFocus) {
            try {
              Log.d("NormalExoTvAPlayerct", "categoryItemSelected: "+i);
              TextView tv = v.findViewById(R.id.cat_name);

              if (tv != null) {
                if (categoryText != null) {
                  categoryText.setText("" + tv.getText().toString());
                  selectedCategory = tv.getText().toString();
                }
              }

              // the first focus event comes from the initial selection and is ignored
              if (categoryInitialized) {
                if (sampleImg.getVisibility() == View.VISIBLE) {
                  lastCategorySelectTime = SystemClock.uptimeMillis();
                } else {
                  sampleHidden = false;
                  new Handler().postDelayed(loadCategoryRunnable, 100);
                  lastCategorySelectTime = SystemClock.uptimeMillis();
                  sampleImg.setVisibility(View.VISIBLE);
                }
              }
              categoryInitialized = true;
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      };

      ItemClickSupport.get(channelList).itemLongClickListener =
        new ItemClickSupport.OnItemLongClickListener()
        {
          @Override
          public boolean onItemLongClick(RecyclerView recyclerView, final int position, View v)
          {
            Toast.makeText(TvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
            startChannelRearrange();
            return true;
          }
        };

      ItemClickSupport.get(channelList).itemClickListener =
        new ItemClickSupport.OnItemClickListener()
        {
          @Override
          public void onItemClick(RecyclerView recyclerView, int position, View v)
          {

            if (channelList.isReArrangeMode())
            {
              stopChannelRearrange();
            }
            else
            {
              try
              {
                if (isFullscreen)
                {
                  exitFullscreen();
                }
                else
                {
                  // position comes from the click and indexes channels, the vector the adapter
                  // shows.
                  LiveChannel item = channels.get(position);
                  selectedChannelIndex = position;
                  if (item != null && currentChannel != null)
                  {
                    // clicking the channel that is already playing switches to fullscreen
                    if (currentChannel.num != null && currentChannel.num.equalsIgnoreCase(item.num) && currentChannel.name.toLowerCase().contains(item.name.toLowerCase()) || currentChannel.name.equalsIgnoreCase(item.name))
                    {
                      // The condition groups as (same number and the current name contains the
                      // clicked name) or names equal ignoring case. State 3 is Player.STATE_READY,
                      // so a channel that is still buffering does not go fullscreen on a second
                      // click.
                      if (player.getPlaybackState() == 3)
                      {
                        enterFullscreen();
                      }
                    }
                    else
                    {
                      playChannel(channels.get(selectedChannelIndex));
                    }
                  }
                  else
                  {
                    // With no current channel yet, the clicked channel always plays.
                    playChannel(channels.get(selectedChannelIndex));
                  }
                }
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
            }
          }
        };

      ItemClickSupport.get(channelList).itemFocusListener = new ItemClickSupport.OnItemFocusChangeListener() {
        @Override
        public void onItemFocusChange(RecyclerView recyclerView, int i, View v, boolean hasFocus) {
          if (hasFocus) {
            try {
              // A focus move updates the counter and the channel title at once; the EPG fetch
              // waits for hideEpgSampleRunnable.
              LiveChannel item = channels.get(i);
              try {
                currentChannelNumber = i + 1;
                if (channelsCountText != null) {
                  channelsCountText.setText("(" + currentChannelNumber + " / " + channelCount + ")");
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              viewingChannelText.setText(item.num + ". " + item.name);
              // A visible epgSampleImg means a debounce chain is already running, so only its
              // timestamp is pushed back. Otherwise a new chain starts.
              if (epgSampleImg.getVisibility() == View.VISIBLE) {
                lastChannelFocusTime = SystemClock.uptimeMillis();
              } else {
                epgSampleDone = false;
                new Handler().postDelayed(hideEpgSampleRunnable, 100);
                lastChannelFocusTime = SystemClock.uptimeMillis();
                epgSampleImg.setVisibility(View.VISIBLE);
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        }
      };

      // Categories whose name is in categoryKeys are set aside in hiddenCategories; the rest form
      // the visible list, sorted by stored position.
      for (CategoryNode item : categoryStore.getCategories(AppConfig2.serverPass))
      {
        if (item != null && categoryKeys.contains(item.categoryName))
        {
          hiddenCategories.add(item);
        }
        else
        {
          MediaLists.items.add(item);
        }
      }

      Collections.sort(MediaLists.items, new Comparator<CategoryNode>()
      {
        @Override
        public int compare(CategoryNode o1, CategoryNode o2)
        {
          return o1.position - o2.position;
        }
      });

      categoryAdapter = new CategoryRecyclerAdapter(TvBoxExoNormalTvPlayerActivity.this, MediaLists.items, uiModeManager, displayMetrics.densityDpi);
      categoryList.setAdapter(categoryAdapter);
      categoryList.requestFocus();

      // Row 2 is selected initially, the same category that loadDefaultCategory loads.
      categoryList.setSelectedPosition(2);

      try {
        categoryList.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
          @Override
          public boolean onUnhandledKey(KeyEvent event) {
            // DPAD_RIGHT moves the focus from the categories to the channel list
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
              try {
                // The buttons are unfocusable for 500 ms, so the D-pad move lands on channel row 0
                // rather than on a button. Returning false leaves the key unconsumed.
                searchButton.setFocusable(false);
                favouriteButton.setFocusable(false);
                new Handler().postDelayed(new Runnable() {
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
        // Moving up or left from the buttons returns focus to the channel list.
        searchButton.setNextFocusLeftId(R.id.live_tv_channels_list_view);
        searchButton.setNextFocusUpId(R.id.live_tv_channels_list_view);
        favouriteButton.setNextFocusUpId(R.id.live_tv_channels_list_view);
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Restores a remembered favourite. It loads the favourite set sorted by index, selects category
   * row 0, finds the channel by exact name and plays it in fullscreen. Any miss falls back to
   * loadDefaultCategory.
   */
  public final void loadFavouriteChannel(String vCName)
  {
    try
    {
      isFavouriteMode = true;
      // These are the id and type that playChannel saves as the recent category while favourites
      // are playing.
      categoryName = "0";
      categoryType = "Favourite";

      categoryText.setText("Favourite");
      if (channelStore != null) {
        channels.clear();
        MediaLists.channelNames.clear();
        String categoryCode = AppConfig2.serverPass + "_Favourite";
        channels.addAll(channelStore.getChannels(categoryCode));
        MediaLists.channelNames.addAll(channelStore.getChannelNames(categoryCode));

        Collections.sort(channels, new Comparator<LiveChannel>() {
          @Override
          public int compare(LiveChannel o1, LiveChannel o2) {
            return o1.index - o2.index;
          }
        });
        searchResults = new Vector<LiveChannel>(channels);

        if (channels != null && !channels.isEmpty()) {
          channelAdapter = new LiveChannelAdapter(this, channels, uiModeManager, displayMetrics.densityDpi);
          channelList.setAdapter(channelAdapter);

          int ccIndex = -1;
          for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).name.equals(vCName)) {
              ccIndex = i;
              break;
            }
          }

          if (ccIndex != -1) {
            selectedChannelIndex = ccIndex;
            // Category row 0 is selected for the restored favourite.
            int catIndex = 0;
            categoryList.setSelectedPosition(catIndex);
            LiveChannel item = channels.get(ccIndex);
            if (item != null) {
              channelList.setSelectedPosition(ccIndex);
              enterFullscreen();
              playChannel(item);
              try {
                currentChannelNumber = ccIndex + 1;
                channelCount = channels.size();
                if (channelsCountText != null) {
                  channelsCountText.setText("(" + currentChannelNumber + " / " + channelCount + ")");
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            } else {
              Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 1");
              loadDefaultCategory();
            }
          } else {
            Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 2");
            loadDefaultCategory();
          }
        } else {
          Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 2");
          loadDefaultCategory();
        }
      } else {
        Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 5");
        loadDefaultCategory();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * API 26 and above counterpart of fetchShortEpgNowNext, with identical panel updates. Listings
   * are parsed through the zone conversion between serverZone and deviceZone.
   */
  public final synchronized void fetchShortEpgZoned(String path, final LiveChannel channel)
  {
    try
    {
      epgCalendar = Calendar.getInstance();
      nowCalendar = Calendar.getInstance();
      todayDate = dateFormat.format(nowCalendar.getTime());
      timeFormat.format(nowCalendar.getTime());

      if (requestQueue == null)
      {
        requestQueue = Volley.newRequestQueue(this);
      }

      nowProgramLine = null;
      nowProgramDesc = null;
      nowProgramTitle = null;
      nowProgramTime = null;
      nextProgramTitle = null;
      nextProgramTime = null;

      programTitle = "";

      Request sr = new StringRequest(Request.Method.GET, path, new Response.Listener()
      {
        @Override
        public void onResponse(Object response)
        {
          String json = (String) response;
          try
          {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
              JSONObject j = new JSONObject(json);
              JSONArray ja = j.getJSONArray("epg_listings");
              epgEntries.clear();
              for (int i = 0; i < ja.length(); i++) {
                Program program = Program.parseProgramZoned(ja.getJSONObject(i), serverZone, deviceZone, epgCalendar, timeFormatter, todayDate, dateFormatter);
                if (program != null) {
                  if (i > 1) {
                    break;
                  } else {
                    epgEntries.add(program);
                    if (i == 0) {
                      nowProgramLine = program.startTime + " - " + program.endTime + "     " + program.title;
                      nowProgramDesc = program.description;
                      nowProgramTitle = program.title;
                      nowProgramTime = program.startTime + " - " + program.endTime;
                      applyEpgProgress(program);
                    }

                    if (i == 1) {
                      nextProgramTitle = program.title;
                      nextProgramTime = program.startTime + " - " + program.endTime;
                    }
                  }
                }
              }

              (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? shortEpgGridAdapter : shortEpgAdapter).notifyDataSetChanged();
              shortEpgList.invalidate();

              if (channelProgramText != null && currentProgramTimeText != null && nowProgramTitle != null && nowProgramTime != null) {
                channelProgramText.setText(nowProgramTitle);
                currentProgramTimeText.setText(nowProgramTime);
                programTitle = nowProgramTitle;
              } else {
                programTitle = nowProgramTitle;
                channelProgramText.setText("");
                currentProgramTimeText.setText("");
                if (epgProgressBar != null)
                  epgProgressBar.setProgress(0);
                if (infoProgressBar != null)
                  infoProgressBar.setProgress(0);
              }

              if (nextProgramText != null && nextProgramTimeText != null && nextProgramTitle != null && nextProgramTime != null) {
                nextProgramText.setText(nextProgramTitle);
                nextProgramTimeText.setText(nextProgramTime);
              } else {
                nextProgramText.setText("");
                nextProgramTimeText.setText("");
              }

              if (viewingProgramText != null && nowProgramLine != null) {
                viewingProgramText.setText(nowProgramLine);
              } else {
                viewingProgramText.setText("");
              }

              if (viewingDescText != null && nowProgramDesc != null) {
                viewingDescText.setText(nowProgramDesc);
              } else {
                viewingDescText.setText("");
              }

              try {
                if (channel != null) {
                  if (channelAdapter != null) {
                    channel.extra = programTitle;
                  }
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

          }catch (Exception e){
            e.printStackTrace();
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          error.printStackTrace();
        }
      });
      sr.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
      sr.setShouldCache(false);
      requestQueue.add(sr);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Starts a channel. It remembers the channel, builds its stream URL and resolves redirects off
   * the main thread, and restarts the playing-EPG debounce. It then records the channel in
   * History, updates the favourite button, name and logo, and honours fullscreenPending. A null
   * channel only clears fullscreenPending.
   */
  public void playChannel(LiveChannel channel) {
    if (channel != null) {

      if (infoProgressBar != null) {
        infoProgressBar.setProgress(0);
      }
      // A retry queued for the previous channel is cancelled before switching.
      handler.removeCallbacks(retryPlayRunnable);
      String channelName = channel.name;
      try {
        if (recentStore != null) {
          // Saving needs the category id, the category type and the channel name. Types containing
          // "adult", "xxx" or "porn" in any letter case, or containing "18+", are skipped.
          if (categoryName != null && categoryType != null &&
            channelName != null) {
            // adult categories are not remembered as the last watched channel
            if(!categoryType.toLowerCase().contains("adult") &&
              !categoryType.toLowerCase().contains("xxx") &&
              !categoryType.toLowerCase().contains("porn") &&
              !categoryType.contains("18+"))
            {
              Log.d("NormalExoTvAPlayerct", "savePlayerChannelAndCatInfoToDB: "+categoryName + " " + categoryType+" "+channelName);
              recentStore.saveRecentChannel(categoryName,categoryType,channelName);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      String id = channel.streamId;
      // The URL is serverHost/username/password/streamId, with username and password copied from
      // AppConfig2 in onCreate. Example: streamId 1234 gives serverHost + "/" + username + "/" +
      // password + "/1234".
      String streamUrl = AppConfig2.serverHost + "/" + username + "/" + password + "/" + id;
      // Recorded before the thread starts, so StreamResolverTask can tell whether its URL is still
      // the latest request.
      requestedStreamUrl = streamUrl;
      Thread streamResolverThread = new Thread(new StreamResolverTask(this, streamUrl));
      streamResolverThread.start();
      Log.d("Devon", "ijkVideoView Actually Starts ");

      // currentChannel changes right away, before the stream is ready, so retries and EPG
      // refreshes already target the new channel.
      currentChannel = channel;

      try {
        // Restarts the 700 ms playing-EPG debounce. During rapid zapping, the fetch waits until
        // the user stops.
        if (playingSampleImg.getVisibility() == View.VISIBLE) {
          lastPlayingSampleTime = SystemClock.uptimeMillis();
        } else {
          playingSampleDone = false;
          new Handler().postDelayed(hidePlayingSampleRunnable, 100);
          lastPlayingSampleTime = SystemClock.uptimeMillis();
          playingSampleImg.setVisibility(View.VISIBLE);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      try
      {
        String categoryKey = AppConfig2.serverPass + "_History";
        // History skips channels whose category type contains "adult" or "top xxx", and adds a
        // channel only when its name is not already stored there. When categoryType is null, the
        // channel is still considered.
        if (currentChannel != null && channelStore != null &&
          (categoryType == null || (!categoryType.toLowerCase().contains("adult") && !categoryType.toLowerCase().contains("top xxx"))))
        {
          if (!(channelStore.getChannelNames(categoryKey).contains(currentChannel.name)))
          {
            channelStore.insertChannelCapped(currentChannel, categoryKey);
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      try
      {
        String categoryKey = AppConfig2.serverPass + "_Favourite";
        if (currentChannel != null && channelStore != null)
        {
          if ((channelStore.getChannelNames(categoryKey)).contains(currentChannel.name))
          {
            favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
          }
          else
          {
            favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      channelNameText.setText(channel.num + ". " + channel.name);

      try {
        // An empty icon shows the placeholder drawable, and a failed remote load shows it as well.
        // A null streamIcon throws and is caught, leaving the previous logo.
        if (!channel.streamIcon.isEmpty()) {
          Glide.with(this)
            .load(channel.streamIcon)
            .placeholder(R.drawable.placefinal2)
            .error(R.drawable.placefinal2)
            .into(channelLogoImage);
        } else {
          Glide.with(this)
            .load(Integer.valueOf(R.drawable.placefinal2))
            .into(channelLogoImage);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // fullscreenPending is one-shot: it is cleared after every call, even for a null channel.
      if (fullscreenPending) {
        enterFullscreen();
      }
      Log.d("Devon", "at the end of play NewLiveChannels ");

    }
    fullscreenPending = false;
  }

  /**
   * Filters searchResults by case-insensitive substring of the channel name into channels and
   * selects the first row. Example: "sport" matches "Sports HD" and "EUROSPORT 1". An empty query
   * returns without touching the list.
   */
  public final void searchChannels(String query)
  {
    try
    {
      if (query.length() == 0)
      {
        return;
      }
      channels.clear();

      for (LiveChannel channel : searchResults)
      {
        if (channel.name.toLowerCase().contains(query.toLowerCase()))
        {
          channels.add(channel);
        }
      }
      channelAdapter.notifyDataSetChanged();
      channelList.invalidate();
      channelList.setSelectedPosition(0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Prepares the player with a media source chosen from the URL's last path segment: a segment
   * containing m3u8 or m3u gives HLS, mpd gives DASH, and anything else is progressive. Example:
   * ".../1234.m3u8" plays as HLS and ".../1234.ts" as progressive.
   */
  public final void playStream(String streamUrl) {
    try {

      if (showVideoLayout) {
        if (videoViewLayout != null) {
          videoViewLayout.setVisibility(View.VISIBLE);
        }
      }

      // The player is created on demand, including after onPause has released it.
      if(player == null){
        initPlayer();
      }
      // Stops the current media before the new source is prepared.
      player.stop();

      OkHttpClient.Builder builder = new OkHttpClient.Builder();

      OkHttpClient okc = builder.build();
      DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
      // Each call builds a new OkHttp client with a fixed user agent, and the bandwidth meter is
      // handed to the data source factory.
      DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(TvBoxExoNormalTvPlayerActivity.this, bandwidthMeter, new OkHttpDataSourceFactory(okc, "cardimumtea"));
      MediaSource mediaSource;
      // A URL without a path gives a null segment; that throws and is caught, so nothing is
      // prepared.
      String string = Uri.parse(streamUrl).getLastPathSegment();
      if (string.contains("m3u8")|| string.contains("m3u")|| string.contains("M3U8")|| string.contains("M3U"))
      {
        DefaultHlsExtractorFactory extractors = new DefaultHlsExtractorFactory();
        mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
          .setExtractorFactory(extractors)
          .createMediaSource(Uri.parse(streamUrl));
      }else if (string.contains("mpd")|| string.contains("MPD"))
      {
        mediaSource = new DashMediaSource.Factory(dataSourceFactory)
          .createMediaSource(Uri.parse(streamUrl));
      }
      else
      {
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        DefaultLoadErrorHandlingPolicy errorPolicy = new DefaultLoadErrorHandlingPolicy();
        Uri uri = Uri.parse(streamUrl);

        // Progressive streams use the default extractors and the default load error policy, and
        // loading is re-checked every 1048576 bytes (1 MiB).
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
          .setLoadErrorHandlingPolicy(errorPolicy).setContinueLoadingCheckIntervalBytes(1048576)
          .createMediaSource(MediaItem.fromUri(uri));
      }

      // Prepares only while playOnResume is true, so a URL resolved between onPause and onResume
      // is not played.
      if (playOnResume) {
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Computes how far a browsed channel's programme has run and sets the browsing progress bar.
   * Times are HH:mm values on one parsed day, so elapsed time is now minus start and length is end
   * minus start. Example: start 19:30, now 20:00 and end 20:30 give 1800000 ms elapsed of 3600000
   * ms.
   */
  public final void applyEpgTo(Program program, LiveChannel channel)
  {
    if (program != null && channel != null)
    {
      try
      {
        Calendar calendar = Calendar.getInstance();
        epgStartTime = String.valueOf(program.startTime);
        currentTimeString = epgTimeParser.format(calendar.getTime());
        epgEndTime = String.valueOf(program.endTime);
        Date startDate1 = epgTimeParser.parse(epgStartTime);
        Date programDate1 = epgTimeParser.parse(currentTimeString);
        Date endDate1 = epgTimeParser.parse(epgEndTime);

        if ((epgStartTime.contains("PM") || epgStartTime.contains("pm")) && (currentTimeString.contains("AM") || currentTimeString.contains("am")))
        {
          long diff1 = startDate1.getTime() - programDate1.getTime();
          int hours1 = (int) (diff1 / (60 * 60 * 1000));
          int min1 = (int) (diff1 / (60 * 1000)) % 60;
          long sec1 = (int) (diff1 / (1000)) % 60;
          String currentDur = hours1 + ":" + min1 + ":" + sec1;

          long secs11 = TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(min1) + sec1;
          long secs1millis = 24 * 60 * 60L;
          long secs1m = secs1millis + secs11;

          long diff12 = endDate1.getTime() - startDate1.getTime();
          int hours12 = (int) (diff12 / (60 * 60 * 1000));
          int min12 = (int) (diff12 / (60 * 1000)) % 60;
          long sec12 = (int) (diff12 / (1000)) % 60;

          long secs12 = TimeUnit.HOURS.toSeconds(hours12) + TimeUnit.MINUTES.toSeconds(min12) + sec12;
          long secs2 = secs12 * 1000;
          long secs11Millis = secs1m * 1000;

          int percentage = progressCalculator.progressPercent(secs11Millis, secs2);

          epgProgressBar.setProgress(percentage);
        }
        else
        {
          long diff = programDate1.getTime() - startDate1.getTime();
          int hours = (int) (diff / (60 * 60 * 1000));
          int min = (int) (diff / (60 * 1000)) % 60;
          long sec = (int) (diff / (1000)) % 60;
          String currentDur = hours + ":" + min + ":" + sec;

          long secs1_1 = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;

          long diff2 = endDate1.getTime() - startDate1.getTime();
          int hours2 = (int) (diff2 / (60 * 60 * 1000));
          int min2 = (int) (diff2 / (60 * 1000)) % 60;
          long sec2 = (int) (diff2 / (1000)) % 60;
          long secs2_1 = TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(min2) + sec2;
          long secs2 = secs2_1 * 1000;
          long secs1millis = secs1_1 * 1000;

          int percentage;
          // Example of the midnight case: 22:00 to 01:00 gives 2 h + 1 h, a length of 10800000 ms.
          if (secs2 < 0)
          {
            // the programme runs past midnight
            Date endTime1 = epgTimeParser.parse("24:00");
            Date startTime1 = epgTimeParser.parse("00:00");

            long hm22Ms = endTime1.getTime() - startDate1.getTime();// programme start until 24:00
            long tms = endDate1.getTime() - startTime1.getTime() + hm22Ms;// plus 00:00 until programme end

            percentage = progressCalculator.progressPercent(secs1millis, tms);
          }
          else
          {
            percentage = progressCalculator.progressPercent(secs1millis, secs2);
          }
          epgProgressBar.setProgress(percentage);
          // The percentage is also stored in channel.order for this channel.
          channel.order = percentage;
        }

      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Reads a category's channels by its serverPass-prefixed key into searchResults and refills
   * channels with them, sorted by stored index. When updateListAdapter is true, it also notifies
   * the adapter and selects row 0. A null store result leaves channels as it was.
   */
  public final void loadCategoryChannels(String channelCategoryName, boolean updateListAdapter)
  {
    try
    {
      if (channelStore != null)
      {
        searchResults = channelStore.getChannels(channelCategoryName);

        if (searchResults != null)
        {
          channels.clear();
          channels.addAll(searchResults);

          Collections.sort(channels, new Comparator<LiveChannel>()
          {
            @Override
            public int compare(LiveChannel o1, LiveChannel o2)
            {
              return o1.index - o2.index;
            }
          });

          if (updateListAdapter)
          {
            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Same progress maths as applyEpgTo, applied to the playing channel. The result goes to both the
   * browsing bar and the info bar, and nothing is stored on the channel.
   */
  public final void applyEpgProgress(Program program)
  {
    if (program != null)
    {
      try
      {
        Calendar calendar = Calendar.getInstance();
        epgStartTime = String.valueOf(program.startTime);
        currentTimeString = epgTimeParser.format(calendar.getTime());
        epgEndTime = String.valueOf(program.endTime);
        Date startDate1 = epgTimeParser.parse(epgStartTime);
        Date programDate1 = epgTimeParser.parse(currentTimeString);
        Date endDate1 = epgTimeParser.parse(epgEndTime);

        int percentage;
        if ((epgStartTime.contains("PM") || epgStartTime.contains("pm")) && (currentTimeString.contains("AM") || currentTimeString.contains("am")))
        {
          long diff1 = startDate1.getTime() - programDate1.getTime();
          int hours1 = (int) (diff1 / (60 * 60 * 1000));
          int min1 = (int) (diff1 / (60 * 1000)) % 60;
          long sec1 = (int) (diff1 / (1000)) % 60;
          String currentDur = hours1 + ":" + min1 + ":" + sec1;

          long secs11 = TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(min1) + sec1;
          long secs1millis = 24 * 60 * 60L;
          long secs1m = secs1millis + secs11;

          long diff12 = endDate1.getTime() - startDate1.getTime();
          int hours12 = (int) (diff12 / (60 * 60 * 1000));
          int min12 = (int) (diff12 / (60 * 1000)) % 60;
          long sec12 = (int) (diff12 / (1000)) % 60;

          long secs12 = TimeUnit.HOURS.toSeconds(hours12) + TimeUnit.MINUTES.toSeconds(min12) + sec12;
          long secs2 = secs12 * 1000;
          long secs11Millis = secs1m * 1000;

          percentage = progressCalculator.progressPercent(secs11Millis, secs2);
          epgProgressBar.setProgress(percentage);
        }
        else
        {
          long diff = programDate1.getTime() - startDate1.getTime();
          int hours = (int) (diff / (60 * 60 * 1000));
          int min = (int) (diff / (60 * 1000)) % 60;
          long sec = (int) (diff / (1000)) % 60;
          String currentDur = hours + ":" + min + ":" + sec;

          long secs1_1 = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;

          long diff2 = endDate1.getTime() - startDate1.getTime();
          int hours2 = (int) (diff2 / (60 * 60 * 1000));
          int min2 = (int) (diff2 / (60 * 1000)) % 60;
          long sec2 = (int) (diff2 / (1000)) % 60;
          long secs2_1 = TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(min2) + sec2;
          long secs2 = secs2_1 * 1000;
          long secs1millis = secs1_1 * 1000;

          // Example: 23:00 to 00:30 is rebuilt as 60 + 30 minutes, a length of 5400000 ms.
          if (secs2 < 0)
          {
            // the programme runs past midnight
            Date endTime1 = epgTimeParser.parse("24:00");
            Date startTime1 = epgTimeParser.parse("00:00");

            long hm22Ms = endTime1.getTime() - startDate1.getTime();// programme start until 24:00
            long tms = endDate1.getTime() - startTime1.getTime() + hm22Ms;// plus 00:00 until programme end

            percentage = progressCalculator.progressPercent(secs1millis, tms);
            epgProgressBar.setProgress(percentage);
          }
          else
          {
            percentage = progressCalculator.progressPercent(secs1millis, secs2);
            epgProgressBar.setProgress(percentage);
          }
        }
        // The info bar mirrors the browsing bar in both branches.
        infoProgressBar.setProgress(percentage);

      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Moves to the next row of channels, or replays the current channel at the end of the list; it
   * does not wrap. In fullscreen it shows the info overlay or refreshes its hide timer. Example:
   * with 10 channels at index 9, the current channel plays again; from -1, row 0 plays.
   */
  public void playNextChannel() {
    try {
      LiveChannel item;
      if ((selectedChannelIndex + 1) < channels.size()) {
        selectedChannelIndex++;
        item = channels.get(selectedChannelIndex);
      } else {
        item = currentChannel;
      }
      playChannel(item);

      if (isFullscreen) {
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
          lastInfoTouchTime = SystemClock.uptimeMillis();
        } else {
          channelInfoDismissed = false;
          new Handler().postDelayed(hideChannelInfoRunnable, 1000);
          lastInfoTouchTime = SystemClock.uptimeMillis();
          channelInfoLayout.setVisibility(View.VISIBLE);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Mirror of playNextChannel. At index 0, or with nothing selected, the current channel replays,
   * and nothing plays when there is no current channel.
   */
  public void playPreviousChannel()
  {
    try
    {
      LiveChannel item;
      if ((selectedChannelIndex - 1) >= 0)
      {
        selectedChannelIndex--;
        item = channels.get(selectedChannelIndex);
      }
      else
      {
        item = currentChannel;
      }
      playChannel(item);

      if (isFullscreen)
      {
        if (channelInfoLayout.getVisibility() == View.VISIBLE)
        {
          lastInfoTouchTime = SystemClock.uptimeMillis();
        }
        else
        {
          channelInfoDismissed = false;
          new Handler().postDelayed(hideChannelInfoRunnable, 1000);
          lastInfoTouchTime = SystemClock.uptimeMillis();
          channelInfoLayout.setVisibility(View.VISIBLE);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows the info overlay and starts its hide chain, or only refreshes the timestamp while it is
   * visible, so one chain runs at a time.
   */
  public final void showChannelInfo()
  {
    try
    {
      if (channelInfoLayout.getVisibility() == View.VISIBLE) {
        lastInfoTouchTime = SystemClock.uptimeMillis();
      } else {
        channelInfoDismissed = false;
        new Handler().postDelayed(hideChannelInfoRunnable, 1000);
        lastInfoTouchTime = SystemClock.uptimeMillis();
        channelInfoLayout.setVisibility(View.VISIBLE);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Opens a search dialog with the TV or touch layout. OK with text closes it and filters the
   * channel list; OK with empty text only shows a toast; cancel just closes it.
   */
  public void showSearchDialog()
  {
    try
    {
      final Dialog dialog = new Dialog(TvBoxExoNormalTvPlayerActivity.this);
      View view;
      if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
      {
        view = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
      }
      else
      {
        view = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
      }

      final EditText et = view.findViewById(R.id.search_et);
      final Button ok = view.findViewById(R.id.search_ok_button);
      final Button cancel = view.findViewById(R.id.search_cancel_button);

      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(view);
      try {
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      } catch (Exception e) {
        e.printStackTrace();
      }
      ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (et != null && et.getText().toString().isEmpty())
          {
            Toast.makeText(TvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
          }
          else
          {
            if (dialog.isShowing())
            {
              dialog.dismiss();
            }
            searchChannels(et.getText().toString());
          }
        }
      });
      cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (dialog.isShowing())
          {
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
   * Enables reordering in the category list and shows the hint layout. The order is saved when
   * stopCategoryRearrange runs.
   */
  public void startCategoryRearrange()
  {
    Toast.makeText(TvBoxExoNormalTvPlayerActivity.this, this.getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
    categoryList.setReArrangeMode(true);
    rearrangeInfoLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Same for the channel list; the order is saved by stopChannelRearrange.
   */
  public void startChannelRearrange()
  {
    Toast.makeText(TvBoxExoNormalTvPlayerActivity.this, this.getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
    channelList.setReArrangeMode(true);
    rearrangeInfoLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Leaves rearrange mode and writes the category order in the background.
   */
  public void stopCategoryRearrange()
  {
    Toast.makeText(TvBoxExoNormalTvPlayerActivity.this, this.getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
    categoryList.setReArrangeMode(false);
    rearrangeInfoLayout.setVisibility(View.GONE);
    new SaveCategoryOrderTask().execute(new String[0]);
  }

  /**
   * Leaves rearrange mode and writes the selected category's channel order in the background.
   */
  public void stopChannelRearrange()
  {
    Toast.makeText(TvBoxExoNormalTvPlayerActivity.this, this.getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
    channelList.setReArrangeMode(false);
    rearrangeInfoLayout.setVisibility(View.GONE);
    new SaveChannelOrderTask().execute(new String[0]);
  }

  /**
   * Resolves a single HTTP redirect of the stream URL; any other response keeps the original URL.
   */
  public String resolveRedirect(String originalUrl) {
    String finalUrl = originalUrl;

    try {
      URL url = new URL(originalUrl);
      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setRequestProperty("User-Agent", "cardimumtea");
      // Turning off automatic redirects makes the connection report the 301, 302 or 303 status
      // itself, so its Location header can be read.
      urlConnection.setInstanceFollowRedirects( false );
      urlConnection.connect();

      urlConnection.setReadTimeout(5000);
      int responseCode = urlConnection.getResponseCode();
      Log.v("NormalExoTvAPlayerct", " - Status: " + responseCode);

      switch (responseCode) {
        case HttpURLConnection.HTTP_OK:
          break;
        case HttpURLConnection.HTTP_MOVED_PERM:
        case HttpURLConnection.HTTP_MOVED_TEMP:
        case HttpURLConnection.HTTP_SEE_OTHER:
          // Get redirect url from "location" header field
          String redirectUrl = urlConnection.getHeaderField("Location");
          // A Location value starting with "/" is made absolute with the original protocol and
          // host:port; "/live/1.ts" becomes protocol + "://" + host:port + "/live/1.ts". Other
          // values are used as given.
          if (redirectUrl.startsWith("/")) {
            redirectUrl = url.getProtocol() + "://" + url.getAuthority() + redirectUrl;
          }

          finalUrl=redirectUrl;
      }
      urlConnection.disconnect();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return finalUrl;
  }

  /**
   * Asks for the PIN before a restricted category loads. A match loads its channels and closes the
   * dialog, a mismatch shows a toast and keeps the dialog open, and cancel closes it with channels
   * left empty.
   */
  public void showPinDialog(final CategoryNode item) {
    try
    {
      final Dialog dialog = new Dialog(TvBoxExoNormalTvPlayerActivity.this);
      View view;
      view = getLayoutInflater().inflate(R.layout.lock_dialog, null);

      final EditText et = view.findViewById(R.id.lock_et);
      final Button ok = view.findViewById(R.id.lock_ok_button);
      final Button cancel = view.findViewById(R.id.lock_cancel_button);

      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(view);
      try {
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      } catch (Exception e) {
        e.printStackTrace();
      }
      ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (et.getText().toString().equals("") || et.getText().toString().isEmpty())
          {
            Toast.makeText(TvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
          }
          else
          {
            // The entered text must equal AppConfig2.pinCode exactly, with no trimming or case
            // folding.
            if (et.getText().toString().equals(AppConfig2.pinCode))
            {
              String categoryCode = AppConfig2.serverPass + "_" + item.categoryId.replace(" ", "").trim();
              loadCategoryChannels(categoryCode, true);
              if (dialog.isShowing()) {
                dialog.dismiss();
              }
              return;
            } else {
              Toast.makeText(TvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
            }
          }
        }
      });
      cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (dialog.isShowing())
          {
            dialog.dismiss();
          }
        }
      });
      dialog.show();
      // the list was emptied for the locked category
      channelAdapter.notifyDataSetChanged();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Every resource lookup in this activity goes through the context returned by LocaleHelper.wrap.
   */
  @Override
  public void attachBaseContext(Context newBase) {
    super.attachBaseContext(LocaleHelper.wrap(newBase));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d("NormalExoTvAPlayerct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
    // Coming back with this request code replays the current channel, with playOnResume forced on
    // so playStream prepares it.
    if (requestCode == REQUEST_CODE_MULTIPLE_PERMISSION)
    {
      reloadOnRestart = false;
      playOnResume = true;
      playChannel(currentChannel);
    }
  }

  @Override
  public void onDestroy() {
    // isDestroyed stops the clock and EPG progress chains at their next run. Queued retries are
    // removed before the player is released.
    isDestroyed = true;
    handler.removeCallbacks(retryPlayRunnable);
    releasePlayer();
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // In fullscreen, D-pad up plays the next row and down the previous one; the key still goes on
    // to the superclass.
    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
      playNextChannel();
    }
    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
      playPreviousChannel();
    }
    else if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      // In fullscreen, BACK first hides a visible info overlay and otherwise leaves fullscreen,
      // consuming the key either way.
      if (isFullscreen)
      {
        if (channelInfoLayout.getVisibility() == View.VISIBLE)
        {
          channelInfoLayout.setVisibility(View.GONE);
        }
        else
        {
          exitFullscreen();
        }
        return true;
      }
      else
      {
        if (categoryList != null && categoryList.isReArrangeMode())
        {
          stopCategoryRearrange();
          return true;
        }
        if (channelList != null && channelList.isReArrangeMode())
        {
          stopChannelRearrange();
          return true;
        }
      }
      // Outside fullscreen and rearrange mode, BACK finishes the activity.
      finish();
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onPause() {
    super.onPause();
    try {
      // Clearing playOnResume keeps a stream URL that resolves in the background from being
      // prepared while paused.
      playOnResume = false;
      releasePlayer();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onRestart() {
    super.onRestart();

    // Replays the current channel after the activity returns from being stopped, unless
    // reloadOnRestart is set.
    if (!reloadOnRestart) {
      if (currentChannel != null) {
        playOnResume = true;
        playChannel(currentChannel);
      }
      Log.d("NormalExoTvAPlayerct", "onRestart: called");
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-enables preparing in playStream; replaying is started by onRestart or onActivityResult,
    // not here.
    playOnResume = true;
  }

  /**
   * Stretches the surface and the overlay layout to the whole parent and makes both lists
   * unfocusable, so D-pad keys reach onKeyDown. It then shows the info overlay with its auto-hide
   * timer and hides the system UI.
   */
  public void enterFullscreen() {
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);

    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
    lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
    lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
    lp.alignWithParent = true;
    lp.leftMargin = 0;
    lp.topMargin = 0;
    lp.rightMargin = 0;
    surfaceView.setLayoutParams(lp);

    surfaceView.setFocusable(true);
    surfaceView.requestFocus();
    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
    lp2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
    lp2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
    lp2.alignWithParent = true;
    lp2.leftMargin = 0;
    lp2.topMargin = 0;
    lp2.rightMargin = 0;
    videoViewLayout.setLayoutParams(lp2);
    categoryList.setFocusable(false);
    channelList.setFocusable(false);
    isFullscreen = true;

    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
      lastInfoTouchTime = SystemClock.uptimeMillis();
    } else {
      channelInfoDismissed = false;
      new Handler().postDelayed(hideChannelInfoRunnable, 1000);
      lastInfoTouchTime = SystemClock.uptimeMillis();
      channelInfoLayout.setVisibility(View.VISIBLE);
    }
    hideSystemUi();
  }

  public void exitFullscreen() {

    // Reselects the playing row before shrinking the video, unless skipFocusSync was set for this
    // one call.
    if (!skipFocusSync) {
      try {
        int playingChannelIndex = selectedChannelIndex;
        if (playingChannelIndex < channels.size()) {
          channelList.setSelectedPosition(playingChannelIndex);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    skipFocusSync = false;

    UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
    if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {//tv-player-layout

      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
      // The windowed video is 515 x 290 dp on TV and 622 x 350 dp elsewhere, both close to 16:9.
      // Example: density 2.0 gives 1030 x 580 px on TV.
      lp.width = (int) (515 * metrics.density);
      lp.height = (int) (290 * metrics.density);
      channelInfoLayout.setVisibility(View.GONE);
      surfaceView.setLayoutParams(lp);
      surfaceView.clearFocus();
      surfaceView.setFocusable(false);
      RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
      lp2.width = (int) (515 * displayMetrics.density);
      lp2.height = (int) (290 * displayMetrics.density);
      videoViewLayout.setLayoutParams(lp2);
    } else //mobile-player-layout
    {
      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
      lp.width = (int) (622 * metrics.density);
      lp.height = (int) (350 * metrics.density);
      channelInfoLayout.setVisibility(View.GONE);
      surfaceView.setLayoutParams(lp);
      surfaceView.clearFocus();
      surfaceView.setFocusable(false);
      RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
      lp2.width = (int) (622 * displayMetrics.density);
      lp2.height = (int) (350 * displayMetrics.density);
      videoViewLayout.setLayoutParams(lp2);
    }
    categoryList.setFocusable(true);
    channelList.setFocusable(true);
    isFullscreen = false;
    channelList.requestFocus();

    hideSystemUi();
  }

  public void hideSystemUi() {
    HomeActivity.hideSystemUi(TvBoxExoNormalTvPlayerActivity.this);
  }

  /**
   * Has an empty body; the info-hiding timers call it after the overlay is hidden.
   */
  public final void onInfoHidden() {
  }

  /**
   * Writes the current channel order of the selected category back to the channel store on a
   * background thread.
   */
  public class SaveChannelOrderTask extends AsyncTask<String, Void, String>
  {
    public String savedKey = "";

    @Override
    public String doInBackground(String... params)
    {
      try
      {
        if (channelStore != null && channels != null && !channels.isEmpty() && selectedCategory != null)
        {
          CategoryNode item = MediaLists.findItemByName(selectedCategory);
          if (item != null && item.categoryName != null) {

            if (item.categoryName.equals("Favourite")) {
              savedKey = AppConfig2.serverPass + "_Favourite";
            } else if (item.categoryName.equals("History")) {
              savedKey = AppConfig2.serverPass + "_History";
            } else {
              savedKey = AppConfig2.serverPass + "_" + item.categoryId.replace(" ","").trim();
            }

            // Shown channels come first in their new order, then the entries of searchResults
            // whose names are not shown, so a list narrowed by search keeps its other channels.
            // Example: with 3 of 10 channels shown, those 3 are saved first and the other 7 after
            // them.
            Vector<LiveChannel> toSave = new Vector<LiveChannel>(channels);
            List<String> shownNames = new ArrayList<String>();
            for (LiveChannel c : toSave) {
              shownNames.add(c.name);
            }
            for (LiveChannel c : searchResults) {
              if (!shownNames.contains(c.name)) {
                toSave.add(c);
              }
            }
            // The table is cleared before insertion, so the saved list replaces the stored order.
            channelStore.clearTable(savedKey);
            channelStore.insertChannels(toSave, savedKey);

            // Records the category in SortManagementPref, keyed by serverPass + "_" + id and
            // valued with the id, both with spaces removed.
            SharedPreferences.Editor prefs = getSharedPreferences("SortManagementPref", MODE_PRIVATE).edit();
            prefs.putString(AppConfig2.serverPass+"_"+item.categoryId.replace(" ","").trim(), item.categoryId.replace(" ","").trim());
            prefs.apply();
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    public void onPostExecute(String result)
    {
    }
  }

  /**
   * Saves the category order on a background thread.
   */
  public class SaveCategoryOrderTask extends AsyncTask<String, Void, String>
  {
    @Override
    public String doInBackground(String... params)
    {
      try
      {
        if (categoryStore != null && MediaLists.items != null && !MediaLists.items.isEmpty())
        {
          // Clearing first makes the visible list, in its current order, the stored order; hidden
          // categories are appended after it, so they remain in the store.
          categoryStore.clearTable(AppConfig2.serverPass);
          categoryStore.insertCategories(MediaLists.items, AppConfig2.serverPass);
        }

        if (categoryStore != null && hiddenCategories != null && !hiddenCategories.isEmpty())
        {
          categoryStore.insertCategories(hiddenCategories, AppConfig2.serverPass);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    public void onPostExecute(String result)
    {
    }
  }

  /**
   * Runs on a plain thread started by playChannel and keeps the URL it was created for, so each
   * channel change gets its own lookup.
   */
  public class StreamResolverTask implements Runnable {
    public TvBoxExoNormalTvPlayerActivity activity;
    public String streamUrl;

    public StreamResolverTask(TvBoxExoNormalTvPlayerActivity activity, String streamUrl) {
      this.activity = activity;
      this.streamUrl = streamUrl;
    }

    @Override
    public void run() {
      // Perform the network task in the background thread
      final String resolvedUrl = resolveRedirect(streamUrl);
      // Update the UI on the main thread
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Compared on the main thread with the newest requested URL, so a lookup that finishes
          // after the user has switched channels is ignored.
          if (streamUrl.equals(requestedStreamUrl)) {
            playStream(resolvedUrl);
          }
        }
      });
    }
  }
}
