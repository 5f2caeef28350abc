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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import c.b.b.q;
import c.b.b.x.m;
import c.d.a.a.e1.l;
import c.d.a.a.e1.w;
import c.d.a.a.g1.d_2;
import c.d.a.a.i1.r;
import c.d.a.a.k0;
import c.d.a.a.m0;
import c.d.a.a.n;
import c.d.a.a.s;
import c.d.a.a.t0;
import c.d.a.a.u0;
import c.d.a.a.v;
import app.ui.AppConfig;
import app.ui.ChannelRepository;
import app.ui.StalkerProtocol;
import app.ui.TimeUtils;
import app.ui.TrackEntry;
import app.adapters.CategoryRecyclerAdapter;
import app.adapters.LiveChannelAdapter;
import app.adapters.ShortEpgAdapter;
import app.adapters.ShortEpgTvAdapter;
import app.recycler.click.ItemClickSupport;
import app.storage.CategoryDatabase2;
import app.storage.ChannelDatabase;
import app.storage.PlayerCategoryDatabase;
import app.storage.RecentChannelStore;
import app.listeners.TvBoxExoTvClickListener;
import app.listeners.TvBoxExoTvFavouriteClickListener;
import app.listeners.TvBoxExoTvShowControlsTask;
import app.model.CategoryNode;
import app.model.LiveChannel;
import app.model.Program;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.dalvaria.bobplayerdk.HomeActivity;
import com.dalvaria.bobplayerdk.Rearrange.RearrangeLiveTvCat;
import com.dalvaria.bobplayerdk.Rearrange.RearrangeLiveTvChannels;
import com.playsupremetvapk.live.R;

import e.b.k.k_2;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvBoxExoTvPlayerActivity extends k_2 {
    public static int screenHeight;
    public static int screenWidth;
    public static String datePattern;
    public static String timePattern;
    public RelativeLayout categoryListLayout;
    public boolean pendingFullscreen;
    public String currentProgramTimeRange;
    public ImageView epgSampleImage;
    public LiveChannel currentChannel;
    public String nextProgramTitle;
    public long lastChannelChangeTime;
    public LiveChannel firstChannelItem;
    public String nextProgramTimeRange;
    public boolean epgSampleHidden;
    public String username;
    public String password;
    public ImageView playingSampleImage;
    public String startTimeText;
    public long lastPlayingChangeTime;
    public boolean historyMode;
    public String currentTimeText;
    public boolean playingSampleHidden;
    public RelativeLayout topRelativeLayout;
    public long programDuration;
    public boolean categoryFocusSeen;
    public TextView viewingProgramText;
    public TextView channelsCountText;
    public String endTimeText;
    public String lastProgramTitle;
    public SeekBar programProgressBar;
    public TextView viewingChannelDesc;
    public int channelsTotal;
    public Button searchButton;
    public TextView currentProgramTimeView;
    public String resolutionText;
    public Button favouriteButton;
    public TextView nextProgramView;
    public TextView resolutionView;
    public TextView nextProgramTimeView;
    public DisplayMetrics displayMetrics;
    public RearrangeLiveTvCat categoryList;
    public boolean isTablet;
    public CategoryRecyclerAdapter categoryAdapter;
    public ImageView sampleImage;
    public String selectedCategoryName;
    public long lastCategoryChangeTime;
    public RearrangeLiveTvChannels channelList;
    public boolean sampleHidden;
    public LiveChannelAdapter channelAdapter;
    public boolean reloadOnRestart;
    public Vector<LiveChannel> channelsOfCategory;
    public boolean destroyed;
    public CategoryDatabase2 channelDbStore;
    public long lastControlTouch;
    public ChannelDatabase favouritesStore;
    public TextView channelNameText;
    public ImageView channelLogo;
    public TextView channelNameView;
    public TextView channelProgramView;
    public View channelInfoLayout;
    public SeekBar secondaryProgressBar;
    public LinearLayout seekLayout;
    public TextView seekSecondsText;
    public int seekForwardSeconds;
    public int seekBackwardSeconds;
    public boolean seekingForward;
    public boolean seekingBackward;
    public long lastSeekTouch;
    public boolean seekHandled;
    public TimeUtils epgProgressCalculator;
    public TextView categoryNameView;
    public TextView clockView;
    public RecentChannelStore historyStore;
    public String currentCategoryName;
    public String currentCategoryGroup;
    public boolean categoryLoading;
    public boolean playerVisible;
    public RelativeLayout videoContainer;
    public String firstProgramSummary;
    public String firstProgramDesc;
    public String currentProgramTitle;
    public UiModeManager uiModeManager;
    public boolean fullscreen;
    public LinearLayout rearrangeInfoLayout;
    public boolean resumed;
    public t0 player;
    public SurfaceView videoSurface;
    public d_2 trackSelector;
    public ArrayList<TrackEntry> audioTracks;
    public ArrayList<TrackEntry> subtitleTracks;
    public ArrayList<TrackEntry> videoTracks;
    public ListView epgListView;
    public ShortEpgAdapter epgAdapter;
    public ShortEpgTvAdapter epgTvAdapter;
    public c.b.b.p requestQueue;
    public ZoneId serverZone;
    public ZoneId deviceZone;
    public DateTimeFormatter timeFormatter;
    public DateTimeFormatter dateFormatter;
    public String currentDateText;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    public Calendar currentCalendar;
    public Calendar epgCalendar;
    public int errorRetryDelayMs = 5000;

    public Runnable epgSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastChannelChangeTime > 700L) {
                    epgSampleHidden = true;
                    epgSampleImage.setVisibility(View.GONE);
                    try {
                        if (channelList == null || channels == null || channels.isEmpty()) {
                            return;
                        }
                        LiveChannel channel = channels.get(channelList.getSelectedPosition());
                        if (channel == null) {
                            return;
                        }
                        String url = AppConfig.serverUser + AppConfig.apiPathTertiary + "?username=" + AppConfig.portalKey
                                + "&password=" + AppConfig.deviceId + "&action=get_short_epg&stream_id="
                                + channel.streamId + "&limit=50";
                        if (Build.VERSION.SDK_INT >= 26) {
                            fetchEpgZoned(url, channel);
                        } else {
                            fetchEpgSimple(url, channel);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (!epgSampleHidden) {
                    new Handler().postDelayed(epgSampleRunnable, 100L);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public Runnable playingSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastPlayingChangeTime > 700L) {
                    playingSampleHidden = true;
                    playingSampleImage.setVisibility(View.GONE);
                    try {
                        String url = AppConfig.serverUser + AppConfig.apiPathTertiary + "?username=" + AppConfig.portalKey
                                + "&password=" + AppConfig.deviceId + "&action=get_short_epg&stream_id="
                                + currentChannel.streamId + "&limit=50";
                        if (Build.VERSION.SDK_INT >= 26) {
                            fetchEpgZonedRefresh(url, currentChannel);
                        } else {
                            fetchEpgLegacy(url, currentChannel);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (!playingSampleHidden) {
                    new Handler().postDelayed(playingSampleRunnable, 100L);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public Vector<String> hiddenCategoryNames = new Vector<>();
    public Vector<CategoryNode> hiddenCategories = new Vector<>();
    public Vector<LiveChannel> channels = new Vector<>();
    public Handler handler = new Handler();

    public Runnable reloadChannelRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    public boolean skipSelectionSync = false;
    public int selectedChannelIndex = -1;
    public boolean favouriteMode = false;
    public int currentChannelNumber = 0;

    public Runnable categoryLoadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastCategoryChangeTime > 500L) {
                    sampleHidden = true;
                    sampleImage.setVisibility(View.GONE);
                    if (fullscreen) {
                        return;
                    }
                    categoryLoading = true;
                    channels.clear();
                    CategoryNode category = ChannelRepository.findItemByName(selectedCategoryName);
                    currentCategoryName = category.categoryId;
                    currentCategoryGroup = category.categoryName;
                    if (currentCategoryGroup != null) {
                        if (currentCategoryGroup.equals("Favourite")) {
                            favouriteMode = true;
                            historyMode = false;
                            loadFavourites();
                        } else if (category.categoryName.equals("History")) {
                            favouriteMode = false;
                            historyMode = true;
                            loadHistory();
                        } else {
                            favouriteMode = false;
                            historyMode = false;
                            Log.d("TvBoxExoTvPlayerAct", "run: else called...");
                            if (!category.categoryName.toLowerCase().contains("adults")
                                    && !category.categoryName.toLowerCase().contains("adult")
                                    && !category.categoryName.toLowerCase().contains("top xxx")) {
                                String key = AppConfig.serverPass + "_" + category.categoryId.replace(" ", "").trim();
                                loadCategory(key, true);
                            } else {
                                showLockDialog(category);
                            }
                        }
                    }
                    try {
                        if (!channels.isEmpty()) {
                            firstChannelItem = channels.get(0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        channelsTotal = channels.size();
                        if (channelsCountText != null) {
                            channelsCountText.setText("(1 / " + channelsTotal + ")");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (!sampleHidden) {
                    new Handler().postDelayed(categoryLoadRunnable, 100L);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar current = Calendar.getInstance();
                SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");
                if (clockView != null) {
                    clockView.setText(clockFormat.format(current.getTime()));
                }
                if (!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20000L);
                }
            } catch (Exception ex) {
                Log.d("Tavin", "Exception in setTime");
            }
        }
    };

    public boolean controlsHidden = false;

    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastControlTouch > 5000L) {
                    controlsHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    onInfoHidden();
                } else if (!controlsHidden) {
                    new Handler().postDelayed(hideControlsRunnable, 1000L);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastSeekTouch > 1000L) {
                    seekHandled = true;
                    if (seekSecondsText != null) {
                        if (seekingForward && player != null) {
                            long currentPosition = player.getCurrentPosition();
                            if (seekForwardSeconds + currentPosition <= player.getDuration()) {
                                seekForwardSeconds *= 1000;
                                player.a(currentPosition + seekForwardSeconds);
                            } else {
                                player.a(player.getDuration());
                            }
                        }
                        if (seekingBackward && player != null) {
                            long currentPosition = player.getCurrentPosition();
                            if (seekBackwardSeconds + currentPosition <= player.getDuration()) {
                                seekBackwardSeconds *= 1000;
                                player.a(currentPosition + seekBackwardSeconds);
                            } else {
                                player.a(player.getDuration());
                            }
                        }
                        seekForwardSeconds = 0;
                        seekBackwardSeconds = 0;
                        seekingForward = false;
                        seekingBackward = false;
                        seekLayout.setVisibility(View.GONE);
                        showChannelInfo();
                    }
                } else if (!seekHandled) {
                    new Handler().postDelayed(seekRunnable, 100L);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public Vector<Program> epgEntries = new Vector<>();
    public String currentProgramSummary = null;
    public String currentProgramDesc = null;
    public SimpleDateFormat epgTimeFormatter = new SimpleDateFormat(TvBoxExoTvPlayerActivity.timePattern);
    public SimpleDateFormat epgTimeParser = new SimpleDateFormat(TvBoxExoTvPlayerActivity.timePattern);

    // Keeps the progress of the current program up to date and refetches the EPG when it ends
    public Runnable epgProgressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (currentChannel != null && epgEntries != null && !epgEntries.isEmpty()) {
                    Calendar current = Calendar.getInstance();
                    if (epgEntries.get(0).endTime.equalsIgnoreCase(epgTimeParser.format(current.getTime()))) {
                        Log.d("TvBoxExoTvPlayerAct", "run: update please...");
                        String url = AppConfig.serverUser + AppConfig.apiPathTertiary + "?username=" + AppConfig.portalKey
                                + "&password=" + AppConfig.deviceId + "&action=get_short_epg&stream_id="
                                + currentChannel.streamId + "&limit=50";
                        if (Build.VERSION.SDK_INT >= 26) {
                            fetchEpgZonedRefresh(url, currentChannel);
                        } else {
                            fetchEpgLegacy(url, currentChannel);
                        }
                    }
                    if (!epgEntries.isEmpty()) {
                        startTimeText = String.valueOf(epgEntries.get(0).startTime);
                        currentTimeText = epgTimeParser.format(current.getTime());
                        endTimeText = String.valueOf(epgEntries.get(0).endTime);
                        if (!startTimeText.isEmpty() && !currentTimeText.isEmpty() && !endTimeText.isEmpty()) {
                            Date startTime = epgTimeParser.parse(startTimeText);
                            Date currentTime = epgTimeParser.parse(currentTimeText);
                            Date endTime = epgTimeParser.parse(endTimeText);
                            int programProgress;
                            if ((startTimeText.contains("PM") || startTimeText.contains("pm"))
                                    && (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {
                                long untilStart = startTime.getTime() - currentTime.getTime();
                                int hours = (int) (untilStart / 3600000L);
                                int minutes = (int) (untilStart / 60000L) % 60;
                                long seconds = (int) (untilStart / 1000L) % 60;
                                String untilStartText = hours + ":" + minutes + ":" + seconds;
                                long startSeconds = c.b.a.a.a.a(TimeUnit.HOURS.toSeconds(hours),
                                        TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L);
                                long length = endTime.getTime() - startTime.getTime();
                                int lengthHours = (int) (length / 3600000L);
                                int lengthMinutes = (int) (length / 60000L) % 60;
                                long lengthSeconds = (int) (length / 1000L) % 60;
                                long lengthMillis = c.b.a.a.a.a(TimeUnit.HOURS.toSeconds(lengthHours),
                                        TimeUnit.MINUTES.toSeconds(lengthMinutes), lengthSeconds, 86400L, 1000L);
                                programDuration = lengthMillis;
                                programProgress = epgProgressCalculator.calculateProgress(startSeconds * 1000L, lengthMillis);
                            } else {
                                long elapsed = currentTime.getTime() - startTime.getTime();
                                int hours = (int) (elapsed / 3600000L);
                                int minutes = (int) (elapsed / 60000L) % 60;
                                long seconds = (int) (elapsed / 1000L) % 60;
                                String elapsedText = hours + ":" + minutes + ":" + seconds;
                                long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes)
                                        + seconds;
                                long length = endTime.getTime() - startTime.getTime();
                                int lengthHours = (int) (length / 3600000L);
                                int lengthMinutes = (int) (length / 60000L) % 60;
                                long lengthSeconds = (int) (length / 1000L) % 60;
                                long lengthMillis = c.b.a.a.a.b(TimeUnit.HOURS.toSeconds(lengthHours),
                                        TimeUnit.MINUTES.toSeconds(lengthMinutes), lengthSeconds, 1000L);
                                long elapsedMillis = elapsedSeconds * 1000L;
                                if (lengthMillis < 0L) {
                                    // The program runs past midnight
                                    Date dayEnd = epgTimeParser.parse("24:00");
                                    Date dayStart = epgTimeParser.parse("00:00");
                                    long beforeMidnight = dayEnd.getTime() - startTime.getTime();
                                    long wrappedLength = endTime.getTime() - dayStart.getTime() + beforeMidnight;
                                    programDuration = wrappedLength;
                                    programProgress = epgProgressCalculator.calculateProgress(elapsedMillis, wrappedLength);
                                } else {
                                    programDuration = lengthMillis;
                                    programProgress = epgProgressCalculator.calculateProgress(elapsedMillis, lengthMillis);
                                }
                            }
                            secondaryProgressBar.setProgress(programProgress);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!destroyed) {
                new Handler().postDelayed(epgProgressUpdater, 8000L);
            }
        }
    };

    static {
        new LinkedList<>();
        datePattern = "yyyy-MM-dd";
        timePattern = "HH:mm";
    }

    public final void loadDefaultChannels() {
        try {
            categoryListLayout.setVisibility(View.VISIBLE);
            Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            categoryListLayout.startAnimation(bottomUp);
            if (ChannelRepository.items.size() > 2) {
                loadCategory(AppConfig.serverPass + "_" + ChannelRepository.items.get(2).categoryId.replace(" ", "").trim(),
                        false);
                currentCategoryName = ChannelRepository.items.get(2).categoryId;
                currentCategoryGroup = ChannelRepository.items.get(2).categoryName;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelList.setVisibility(View.VISIBLE);
                }
            }, 1500L);
            channelAdapter = new LiveChannelAdapter(this, channels, uiModeManager, displayMetrics.densityDpi);
            channelList.setAdapter(channelAdapter);
            channelList.setVisibility(View.INVISIBLE);
            try {
                if (channels != null && !channels.isEmpty()) {
                    channelsTotal = channels.size();
                    if (channelsCountText != null) {
                        channelsCountText.setText("(1 / " + channelsTotal + ")");
                    }
                    channelNameText.setText(channels.get(0).number + ". " + channels.get(0).name);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (channelsOfCategory != null && !channelsOfCategory.isEmpty()) {
                selectedChannelIndex = 0;
                playChannel(channelsOfCategory.get(0));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void releasePlayer() {
        t0 exoPlayer = player;
        if (exoPlayer != null) {
            exoPlayer.c(false);
            player.v();
            player = null;
        }
    }

    public final void loadFavourites() {
        try {
            channels.clear();
            ChannelRepository.channelNames.clear();
            String key = AppConfig.serverPass + "_Favourite";
            channels.addAll(favouritesStore.getChannels(key));
            ChannelRepository.channelNames.addAll(favouritesStore.getChannelNames(key));
            Collections.sort(channels, (first, second) -> first.sortOrder - second.sortOrder);
            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void loadHistory() {
        try {
            channels.clear();
            String key = AppConfig.serverPass + "_History";
            channels.addAll(favouritesStore.getChannels(key));
            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void buildTrackList(c.d.a.a.g1.f_2.a mappedTrackInfo) {
        subtitleTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.a; rendererIndex++) {
            c.d.a.a.e1.d0 rendererTrackGroups = mappedTrackInfo.c[rendererIndex];
            for (int groupIndex = 0; groupIndex < rendererTrackGroups.f; groupIndex++) {
                c.d.a.a.e1.c0 trackGroup = rendererTrackGroups.g[groupIndex];
                for (int trackIndex = 0; trackIndex < trackGroup.f; trackIndex++) {
                    c.d.a.a.c0 format = trackGroup.g[trackIndex];
                    int trackType = player.b(rendererIndex);
                    if (trackType == 1) {
                        audioTracks.add(new TrackEntry(groupIndex, rendererTrackGroups, rendererIndex, format.F));
                    } else if (trackType == 2) {
                        videoTracks.add(new TrackEntry(groupIndex, rendererTrackGroups, rendererIndex,
                                String.valueOf(format.j)));
                    } else if (trackType == 3 && !format.n.equals("application/cea-608")) {
                        subtitleTracks.add(new TrackEntry(groupIndex, rendererTrackGroups, rendererIndex, format.F));
                    }
                }
            }
        }
        if (subtitleTracks.size() > 0) {
            subtitleTracks.add(0, new TrackEntry(-1, null, -1, "dddddd"));
        }
    }

    public final synchronized void fetchEpgZoned(String url, LiveChannel channel) {
        try {
            epgCalendar = Calendar.getInstance();
            currentCalendar = Calendar.getInstance();
            currentDateText = dateFormat.format(currentCalendar.getTime());
            timeFormat.format(currentCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = d.a.a.a.a.d(this);
            }
            currentProgramSummary = null;
            currentProgramDesc = null;
            lastProgramTitle = "";
            c.b.b.o request = new m(0, url, new q.b() {
                @Override
                public void a(Object response) {
                    String body = (String) response;
                    try {
                        if (Build.VERSION.SDK_INT >= 26) {
                            JSONArray listings = new JSONObject(body).getJSONArray("epg_listings");
                            epgEntries.clear();
                            if (listings.length() == 0) {
                                lastProgramTitle = "";
                                viewingProgramText.setText("");
                                if (programProgressBar != null) {
                                    programProgressBar.setProgress(0);
                                }
                                viewingChannelDesc.setText("");
                                (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? epgTvAdapter
                                        : epgAdapter).notifyDataSetChanged();
                                epgListView.invalidate();
                                channel.epgTitle = "";
                            } else {
                                for (int index = 0; index < listings.length() && index <= 1; index++) {
                                    Program program = Program.parseProgramZoned(listings.getJSONObject(index), serverZone,
                                            deviceZone, epgCalendar, timeFormatter, currentDateText, dateFormatter);
                                    if (program != null) {
                                        epgEntries.add(program);
                                        if (index == 0) {
                                            currentProgramSummary = program.startTime + " - " + program.endTime + "     "
                                                    + program.title;
                                            currentProgramDesc = program.description;
                                            lastProgramTitle = program.title;
                                            refreshProgressBarFor(TvBoxExoTvPlayerActivity.this, program, channel);
                                        }
                                    }
                                }
                                (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? epgTvAdapter
                                        : epgAdapter).notifyDataSetChanged();
                                epgListView.invalidate();
                                if (viewingProgramText != null && currentProgramSummary != null) {
                                    viewingProgramText.setText(currentProgramSummary);
                                } else {
                                    lastProgramTitle = "";
                                    viewingProgramText.setText("");
                                    if (programProgressBar != null) {
                                        programProgressBar.setProgress(0);
                                    }
                                }
                                if (viewingChannelDesc != null && currentProgramDesc != null) {
                                    viewingChannelDesc.setText(currentProgramDesc);
                                } else {
                                    viewingChannelDesc.setText("");
                                }
                                try {
                                    if (channel != null && channelAdapter != null) {
                                        channel.epgTitle = lastProgramTitle;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new q.a() {
                @Override
                public void a(c.b.b.u error) {
                    error.printStackTrace();
                }
            });
            request.s = new c.b.b.f_2(4000, 0, 1.0F);
            request.n = false;
            requestQueue.a(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final synchronized void fetchEpgLegacy(String url, LiveChannel channel) {
        try {
            epgCalendar = Calendar.getInstance();
            currentCalendar = Calendar.getInstance();
            currentDateText = dateFormat.format(currentCalendar.getTime());
            timeFormat.format(currentCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = d.a.a.a.a.d(this);
            }
            firstProgramSummary = null;
            firstProgramDesc = null;
            currentProgramTitle = null;
            currentProgramTimeRange = null;
            nextProgramTitle = null;
            nextProgramTimeRange = null;
            lastProgramTitle = "";
            c.b.b.o request = new m(0, url, new q.b() {
                @Override
                public void a(Object response) {
                    String body = (String) response;
                    try {
                        JSONArray listings = new JSONObject(body).getJSONArray("epg_listings");
                        epgEntries.clear();
                        for (int index = 0; index < listings.length(); index++) {
                            Program program = Program.parseProgram(listings.getJSONObject(index), epgTimeFormatter);
                            if (program != null) {
                                if (index > 1) {
                                    break;
                                }
                                epgEntries.add(program);
                                if (index == 0) {
                                    firstProgramSummary = program.startTime + " - " + program.endTime + "     "
                                            + program.title;
                                    firstProgramDesc = program.description;
                                    currentProgramTitle = program.title;
                                    currentProgramTimeRange = program.startTime + " - " + program.endTime;
                                    refreshProgressBar(TvBoxExoTvPlayerActivity.this, program);
                                }
                                if (index == 1) {
                                    nextProgramTitle = program.title;
                                    nextProgramTimeRange = program.startTime + " - " + program.endTime;
                                }
                            }
                        }
                        (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? epgTvAdapter : epgAdapter)
                                .notifyDataSetChanged();
                        epgListView.invalidate();
                        if (channelProgramView != null && currentProgramTimeView != null && currentProgramTitle != null
                                && currentProgramTimeRange != null) {
                            channelProgramView.setText(currentProgramTitle);
                            currentProgramTimeView.setText(currentProgramTimeRange);
                            lastProgramTitle = currentProgramTitle;
                        } else {
                            lastProgramTitle = currentProgramTitle;
                            channelProgramView.setText("");
                            currentProgramTimeView.setText("");
                            if (programProgressBar != null) {
                                programProgressBar.setProgress(0);
                            }
                            if (secondaryProgressBar != null) {
                                secondaryProgressBar.setProgress(0);
                            }
                        }
                        if (nextProgramView != null && nextProgramTimeView != null && nextProgramTitle != null
                                && nextProgramTimeRange != null) {
                            nextProgramView.setText(nextProgramTitle);
                            nextProgramTimeView.setText(nextProgramTimeRange);
                        } else {
                            nextProgramView.setText("");
                            nextProgramTimeView.setText("");
                        }
                        if (viewingProgramText != null && firstProgramSummary != null) {
                            viewingProgramText.setText(firstProgramSummary);
                        } else {
                            viewingProgramText.setText("");
                        }
                        if (viewingChannelDesc != null && firstProgramDesc != null) {
                            viewingChannelDesc.setText(firstProgramDesc);
                        } else {
                            viewingChannelDesc.setText("");
                        }
                        try {
                            if (channel != null && channelAdapter != null) {
                                channel.epgTitle = lastProgramTitle;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new q.a() {
                @Override
                public void a(c.b.b.u error) {
                    error.printStackTrace();
                }
            });
            request.s = new c.b.b.f_2(4000, 0, 1.0F);
            request.n = false;
            requestQueue.a(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final synchronized void fetchEpgSimple(String url, LiveChannel channel) {
        try {
            epgCalendar = Calendar.getInstance();
            currentCalendar = Calendar.getInstance();
            currentDateText = dateFormat.format(currentCalendar.getTime());
            timeFormat.format(currentCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = d.a.a.a.a.d(this);
            }
            currentProgramSummary = null;
            currentProgramDesc = null;
            lastProgramTitle = "";
            c.b.b.o request = new m(0, url, new q.b() {
                @Override
                public void a(Object response) {
                    String body = (String) response;
                    try {
                        JSONArray listings = new JSONObject(body).getJSONArray("epg_listings");
                        epgEntries.clear();
                        if (listings.length() == 0) {
                            lastProgramTitle = "";
                            viewingProgramText.setText("");
                            if (programProgressBar != null) {
                                programProgressBar.setProgress(0);
                            }
                            viewingChannelDesc.setText("");
                            (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? epgTvAdapter
                                    : epgAdapter).notifyDataSetChanged();
                            epgListView.invalidate();
                            channel.epgTitle = "";
                        } else {
                            for (int index = 0; index < listings.length() && index <= 1; index++) {
                                Program program = Program.parseProgram(listings.getJSONObject(index), epgTimeFormatter);
                                if (program != null) {
                                    epgEntries.add(program);
                                    if (index == 0) {
                                        currentProgramSummary = program.startTime + " - " + program.endTime + "     "
                                                + program.title;
                                        currentProgramDesc = program.description;
                                        lastProgramTitle = program.title;
                                        refreshProgressBarFor(TvBoxExoTvPlayerActivity.this, program, channel);
                                    }
                                }
                            }
                            (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? epgTvAdapter
                                    : epgAdapter).notifyDataSetChanged();
                            epgListView.invalidate();
                            if (viewingProgramText != null && currentProgramSummary != null) {
                                viewingProgramText.setText(currentProgramSummary);
                            } else {
                                lastProgramTitle = "";
                                viewingProgramText.setText("");
                                if (programProgressBar != null) {
                                    programProgressBar.setProgress(0);
                                }
                            }
                            if (viewingChannelDesc != null && currentProgramDesc != null) {
                                viewingChannelDesc.setText(currentProgramDesc);
                            } else {
                                viewingChannelDesc.setText("");
                            }
                            try {
                                if (channel != null && channelAdapter != null) {
                                    channel.epgTitle = lastProgramTitle;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new q.a() {
                @Override
                public void a(c.b.b.u error) {
                    error.printStackTrace();
                }
            });
            request.s = new c.b.b.f_2(4000, 0, 1.0F);
            request.n = false;
            requestQueue.a(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void refreshFavourites(String refreshList) {
        try {
            if (favouritesStore != null) {
                String key = AppConfig.serverPass + "_Favourite";
                ChannelRepository.channelNames.clear();
                ChannelRepository.channelNames.addAll(favouritesStore.getChannelNames(key));
            }
            if (refreshList.equalsIgnoreCase("yes")) {
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        Log.d("TvBoxExoTvPlayerAct",
                c.b.a.a.a.a(getWindowManager().getDefaultDisplay(), displayMetrics, "onCreate 11: ").append(isTablet)
                        .append(" ").append(displayMetrics.densityDpi).append(" ").append(displayMetrics.density)
                        .append(" ").append(displayMetrics.widthPixels).append(" ").append(displayMetrics.heightPixels)
                        .toString());
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        setContentView(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)
                ? R.layout.activity_tv_box_exo_tv_player_tv
                : R.layout.activity_tv_box_exo_tv_player);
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
            topRelativeLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            c.c.a.c_2.a(this).a(Integer.valueOf(R.drawable.live_tv_back)).a(new c.c.a.s.j.c_2() {
                @Override
                public void a(Object resource, c.c.a.s.k.b transition) {
                    Drawable drawable = (Drawable) resource;
                    topRelativeLayout.setBackground(drawable);
                }

                @Override
                public void a(Drawable errorDrawable) {
                    topRelativeLayout.setBackgroundColor(e.h.e.a.a(TvBoxExoTvPlayerActivity.this,
                            R.color.colorSettingBackground));
                }

                @Override
                public void b(Drawable placeholder) {
                    topRelativeLayout.setBackgroundColor(e.h.e.a.a(TvBoxExoTvPlayerActivity.this,
                            R.color.colorSettingBackground));
                }

                @Override
                public void c(Drawable placeholder) {
                }
            });
        } catch (Exception ex) {
            topRelativeLayout.setBackgroundColor(e.h.e.a.a(this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("TvBoxExoTvPlayerAct", "metrics density: " + metrics.density);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        c.b.a.a.a.a(c.b.a.a.a.a("Height: "), screenHeight, "TvBoxExoTvPlayerAct");
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        c.b.a.a.a.a(c.b.a.a.a.a("Width: "), screenWidth, "TvBoxExoTvPlayerAct");
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        epgListView = (ListView) findViewById(R.id.short_epg);
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            epgTvAdapter = new ShortEpgTvAdapter(epgEntries, this);
            epgListView.setAdapter(epgTvAdapter);
        } else {
            epgAdapter = new ShortEpgAdapter(epgEntries, this);
            epgListView.setAdapter(epgAdapter);
        }
        epgListView.setFocusable(false);
        playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImage = (ImageView) findViewById(R.id.epg_sample_img);
        categoryListLayout = (RelativeLayout) findViewById(R.id.cat_list_layout);
        try {
            searchButton = (Button) findViewById(R.id.search_button);
            favouriteButton = (Button) findViewById(R.id.favourite_button);
            searchButton.setVisibility(View.INVISIBLE);
            favouriteButton.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new TvBoxExoTvShowControlsTask(this), 1300L);
            searchButton.setOnClickListener(new TvBoxExoTvClickListener(this));
            String key = AppConfig.serverPass + "_Favourite";
            if (currentChannel != null && favouritesStore != null) {
                if (favouritesStore.getChannelNames(key).contains(currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
            favouriteButton.setOnClickListener(new TvBoxExoTvFavouriteClickListener(this, key));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        viewingProgramText = (TextView) findViewById(R.id.viewing_channel_program);
        viewingChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);
        channelNameText = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCountText = (TextView) findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelNameView = (TextView) findViewById(R.id.channel_full_name);
        channelProgramView = (TextView) findViewById(R.id.channel_full_program);
        categoryNameView = (TextView) findViewById(R.id.channels_category);
        currentProgramTimeView = (TextView) findViewById(R.id.current_program_date_time);
        nextProgramView = (TextView) findViewById(R.id.channel_next_full_program);
        nextProgramTimeView = (TextView) findViewById(R.id.next_program_date_time);
        programProgressBar = (SeekBar) findViewById(R.id.progressBar);
        programProgressBar.setProgress(0);
        programProgressBar.setMax(100);
        secondaryProgressBar = (SeekBar) findViewById(R.id.progressBar2);
        secondaryProgressBar.setProgress(0);
        secondaryProgressBar.setMax(100);
        epgProgressCalculator = new TimeUtils();
        seekForwardSeconds = 0;
        seekBackwardSeconds = 0;
        seekingForward = false;
        seekingBackward = false;
        seekSecondsText = (TextView) findViewById(R.id.sec_forward);
        seekLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        seekLayout.setVisibility(View.GONE);
        try {
            skipSelectionSync = false;
            reloadOnRestart = false;
            username = AppConfig.portalKey;
            password = AppConfig.deviceId;
            favouriteMode = false;
            resumed = true;
            categoryFocusSeen = false;
            refreshFavourites("no");
            videoSurface = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d("TvBoxExoTvPlayerAct", "onCreate: " + screenWidth * 9 / 16);
            videoSurface.clearFocus();
            videoSurface.setFocusable(false);
            videoSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (!fullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });
            sampleImage = (ImageView) findViewById(R.id.sample_img);
            resolutionView = (TextView) findViewById(R.id.channel_resolution);
            videoContainer = (RelativeLayout) findViewById(R.id.video_view_rl);
            playerVisible = false;
            rearrangeInfoLayout = (LinearLayout) findViewById(R.id.rearrange_info_layout);
            rearrangeInfoLayout.setVisibility(View.GONE);
            try {
                clockView = (TextView) findViewById(R.id.vod_date_time);
                Calendar current = Calendar.getInstance();
                SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");
                clockView.setText(clockFormat.format(current.getTime()));
                new Handler().postDelayed(clockRunnable, 20000L);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            dateFormat = new SimpleDateFormat(datePattern);
            timeFormat = new SimpleDateFormat(timePattern);
            if (Build.VERSION.SDK_INT >= 26) {
                serverZone = ZoneId.of(AppConfig.timeZone);
                deviceZone = ZoneId.of(TimeZone.getDefault().getID());
                timeFormatter = DateTimeFormatter.ofPattern(timePattern);
                dateFormatter = DateTimeFormatter.ofPattern(datePattern);
                Log.d("TvBoxExoTvPlayerAct", "onCreate: " + AppConfig.timeZone + " " + serverZone + " " + deviceZone);
            }
            new Handler().postDelayed(epgProgressUpdater, 3000L);
            initLists();
            String savedCategoryId = historyStore.getCategoryId();
            String freshLoadMessage;
            if (savedCategoryId != null && !savedCategoryId.isEmpty()) {
                Log.d("TvBoxExoTvPlayerAct", "onCreate: reload...");
                String categoryId = historyStore.getCategoryId();
                String categoryName = historyStore.getCategoryName();
                String channelName = historyStore.getChannelName();
                if (categoryId == null || categoryId.isEmpty() || categoryName == null || categoryName.isEmpty()
                        || channelName == null || channelName.isEmpty()) {
                    return;
                }
                Log.d("TvBoxExoTvPlayerAct", "onCreate1: " + categoryId);
                Log.d("TvBoxExoTvPlayerAct", "onCreate2: " + categoryName);
                Log.d("TvBoxExoTvPlayerAct", "onCreate4: " + channelName);
                if (categoryName.equalsIgnoreCase("Favourite")) {
                    restoreFavouriteChannel(channelName);
                    return;
                }
                if (ChannelRepository.items.size() > 2) {
                    loadCategory(AppConfig.serverPass + "_" + categoryId.replace(" ", "").trim(), false);
                    currentCategoryName = categoryId;
                    currentCategoryGroup = categoryName;
                }
                channelAdapter = new LiveChannelAdapter(this, channels, uiModeManager, metrics.densityDpi);
                channelList.setAdapter(channelAdapter);
                if (channels != null) {
                    int channelIndex = -1;
                    for (int index = 0; index < channels.size(); index++) {
                        if (channels.get(index).name.equals(channelName)) {
                            channelIndex = index;
                            break;
                        }
                    }
                    if (channelIndex != -1) {
                        Log.d("TvBoxExoTvPlayerAct", "onCreate channel index: " + channelIndex);
                        selectedChannelIndex = channelIndex;
                        categoryNameView.setText("" + categoryName);
                        try {
                            currentChannelNumber = channelIndex + 1;
                            channelsTotal = channels.size();
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + currentChannelNumber + " / " + channelsTotal + ")");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        int categoryIndex = 2;
                        for (int index = 0; index < ChannelRepository.items.size(); index++) {
                            if (ChannelRepository.items.get(index).categoryName.equals(currentCategoryGroup)) {
                                categoryIndex = index;
                                break;
                            }
                        }
                        Log.d("TvBoxExoTvPlayerAct", "onCreate: cat index: " + categoryIndex);
                        if (categoryIndex != -1) {
                            categoryList.setSelectedPosition(categoryIndex);
                        }
                        LiveChannel channel = channels.get(channelIndex);
                        if (channel != null) {
                            channelList.setSelectedPosition(channelIndex);
                            enterFullscreen();
                            playChannel(channel);
                            return;
                        }
                        freshLoadMessage = "Fresh Load: 1";
                    } else {
                        freshLoadMessage = "Fresh Load: 2";
                    }
                } else {
                    freshLoadMessage = "Fresh Load: 3";
                }
            } else {
                freshLoadMessage = "Fresh Load: 5";
            }
            Log.d("TvBoxExoTvPlayerAct", freshLoadMessage);
            loadDefaultChannels();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void initPlayer() {
        c.d.a.a.g1.b.d_2 trackSelectionFactory = new c.d.a.a.g1.b.d_2();
        trackSelector = new d_2(trackSelectionFactory);
        s loadControl = new s();
        player = d.a.a.a.a.a(this, new c.d.a.a.u(this, 2), trackSelector, loadControl);
        player.c(1);
        player.a(videoSurface);
        t0 exoPlayer = player;
        m0.b playerListener = new m0.b() {
            @Override
            public void a(v error) {
                Log.d("TvBoxExoTvPlayerAct", "onPlayerError: called ");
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
                    handler.postDelayed(reloadChannelRunnable, errorRetryDelayMs);
                }
            }

            @Override
            public void a(boolean playWhenReady, int playbackState) {
                String message;
                if (playbackState == 2) {
                    if (player == null || currentChannel == null) {
                        return;
                    }
                    message = "state buffer...: ";
                } else if (playbackState == 3) {
                    handler.removeCallbacks(reloadChannelRunnable);
                    if (videoContainer != null) {
                        videoContainer.setVisibility(View.GONE);
                    }
                    if (player != null && resolutionView != null) {
                        try {
                            resolutionText = player.o.s_2 + " x " + player.o.t;
                            resolutionView.setText(resolutionText);
                            try {
                                if (currentChannel != null) {
                                    String resolutionName = StalkerProtocol.getResolutionName(player.o.s_2);
                                    if (currentChannel.name.contains("HEVC")) {
                                        String resolutionWithCodec = resolutionName + "  HEVC";
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return;
                } else if (playbackState == 4) {
                    if (player == null || currentChannel == null) {
                        return;
                    }
                    message = "state end...: ";
                } else {
                    return;
                }
                Log.d("TvBoxExoTvPlayerAct", message);
                handler.postDelayed(reloadChannelRunnable, errorRetryDelayMs);
            }

            @Override
            public void a() {
            }

            @Override
            public void a(int reason) {
            }

            @Override
            public void a(c.d.a.a.e1.d0 trackGroups, c.d.a.a.g1.k_2 trackSelections) {
            }

            @Override
            public void a(k0 playbackParameters) {
            }

            @Override
            public void a(u0 timeline, Object manifest, int reason) {
            }

            @Override
            public void a(boolean isLoading) {
            }

            @Override
            public void b(int repeatMode) {
            }

            @Override
            public void b(boolean shuffleModeEnabled) {
            }
        };
        exoPlayer.x();
        exoPlayer.c_4.h.addIfAbsent(new n.a(playerListener));
        t0 videoPlayer = player;
        t0.c_2 videoListener = new t0.c_2() {
            @Override
            public void b() {
                Log.e("TvBoxExoTvPlayerAct", "play");
                handler.removeCallbacks(reloadChannelRunnable);
                if (videoContainer != null) {
                    videoContainer.setVisibility(View.GONE);
                }
                buildTrackList(trackSelector.c_4);
            }

            @Override
            public void a(int width, int height) {
                c.d.a.a.k1.p.a(this, width, height);
            }

            @Override
            public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }
        };
        videoPlayer.f.add(videoListener);
    }

    public final void initLists() {
        try {
            historyStore = new RecentChannelStore(this);
            channelDbStore = new CategoryDatabase2(this);
            favouritesStore = new ChannelDatabase(this);
            hiddenCategoryNames.clear();
            hiddenCategories.clear();
            ChannelRepository.items.clear();
            channels.clear();
            selectedCategoryName = "";
            Vector<String> tvCategories = new PlayerCategoryDatabase(this).getTvCategories("catptable");
            if (!tvCategories.isEmpty()) {
                for (String tvCategory : tvCategories) {
                    if (tvCategory.startsWith(AppConfig.serverPass)) {
                        hiddenCategoryNames.add(tvCategory.substring(AppConfig.serverPass.length()));
                    }
                }
            }
            categoryList = (RearrangeLiveTvCat) findViewById(R.id.live_tv_cat_list_view);
            categoryList.setNumColumns(1);
            channelList = (RearrangeLiveTvChannels) findViewById(R.id.live_tv_channels_list_view);
            channelList.setNumColumns(1);
            ItemClickSupport.get(categoryList).itemLongClickListener = (parent, position, view) -> {
                Toast.makeText(this, getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
                enableCategoryRearrange();
                return true;
            };
            ItemClickSupport.get(categoryList).itemClickListener = (parent, position, view) -> {
                if (categoryList.isReArrangeMode()) {
                    disableCategoryRearrange();
                } else {
                    try {
                        if (!fullscreen) {
                            if (view != null) {
                                TextView categoryText = (TextView) view.findViewById(R.id.cat_name);
                                if (categoryText != null && categoryNameView != null) {
                                    categoryNameView.setText("" + categoryText.getText().toString());
                                    selectedCategoryName = categoryText.getText().toString();
                                }
                            }
                            channels.clear();
                            CategoryNode category = ChannelRepository.findItemByName(selectedCategoryName);
                            currentCategoryName = category.categoryId;
                            currentCategoryGroup = category.categoryName;
                            if (currentCategoryGroup != null) {
                                if (currentCategoryGroup.equals("Favourite")) {
                                    favouriteMode = true;
                                    loadFavourites();
                                } else if (category.categoryName.equals("History")) {
                                    favouriteMode = false;
                                    loadHistory();
                                } else {
                                    favouriteMode = false;
                                    Log.d("TvBoxExoTvPlayerAct", "run: else called...");
                                    if (!category.categoryName.toLowerCase().contains("adults")
                                            && !category.categoryName.toLowerCase().contains("adult")
                                            && !category.categoryName.toLowerCase().contains("top xxx")) {
                                        loadCategory(AppConfig.serverPass + "_"
                                                + category.categoryId.replace(" ", "").trim(), true);
                                    } else {
                                        showLockDialog(category);
                                    }
                                }
                            }
                            try {
                                if (!channels.isEmpty()) {
                                    LiveChannel firstChannel = channels.get(0);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                channelsTotal = channels.size();
                                if (channelsCountText != null) {
                                    channelsCountText.setText("(1 / " + channelsTotal + ")");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            ItemClickSupport.get(categoryList).itemFocusListener = (parent, position, view, hasFocus) -> {
                if (hasFocus) {
                    try {
                        Log.d("TvBoxExoTvPlayerAct", "categoryItemSelected: " + position);
                        TextView categoryText = (TextView) view.findViewById(R.id.cat_name);
                        if (categoryText != null && categoryNameView != null) {
                            categoryNameView.setText("" + categoryText.getText().toString());
                            selectedCategoryName = categoryText.getText().toString();
                        }
                        // The first focus comes from the initial selection and must not reload the list
                        if (categoryFocusSeen) {
                            if (sampleImage.getVisibility() == View.VISIBLE) {
                                lastCategoryChangeTime = SystemClock.uptimeMillis();
                            } else {
                                sampleHidden = false;
                                new Handler().postDelayed(categoryLoadRunnable, 100L);
                                lastCategoryChangeTime = SystemClock.uptimeMillis();
                                sampleImage.setVisibility(View.VISIBLE);
                            }
                        }
                        categoryFocusSeen = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            ItemClickSupport.get(channelList).itemLongClickListener = (parent, position, view) -> {
                Toast.makeText(this, getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
                enableChannelRearrange();
                return true;
            };
            ItemClickSupport.get(channelList).itemClickListener = (parent, position, view) -> {
                if (channelList.isReArrangeMode()) {
                    disableChannelRearrange();
                } else {
                    try {
                        if (fullscreen) {
                            exitFullscreen();
                        } else {
                            LiveChannel channel = channels.get(position);
                            this.selectedChannelIndex = position;
                            if (channel != null && currentChannel != null
                                    && (currentChannel.number != null && currentChannel.number.equalsIgnoreCase(channel.number)
                                    && currentChannel.name.toLowerCase().contains(channel.name.toLowerCase())
                                    || currentChannel.name.equalsIgnoreCase(channel.name))) {
                                if (player.k() == 3) {
                                    enterFullscreen();
                                }
                            } else {
                                playChannel(channels.get(position));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            ItemClickSupport.get(channelList).itemFocusListener = (parent, position, view, hasFocus) -> {
                if (hasFocus) {
                    try {
                        LiveChannel channel = channels.get(position);
                        int channelNumber = position + 1;
                        try {
                            currentChannelNumber = channelNumber;
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + currentChannelNumber + " / " + channelsTotal + ")");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        channelNameText.setText(channel.number + ". " + channel.name);
                        if (epgSampleImage.getVisibility() == View.VISIBLE) {
                            lastChannelChangeTime = SystemClock.uptimeMillis();
                        } else {
                            epgSampleHidden = false;
                            new Handler().postDelayed(epgSampleRunnable, 100L);
                            lastChannelChangeTime = SystemClock.uptimeMillis();
                            epgSampleImage.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            for (CategoryNode category : channelDbStore.getCategories(AppConfig.serverPass)) {
                if (category != null && hiddenCategoryNames.contains(category.categoryName)) {
                    hiddenCategories.add(category);
                } else {
                    ChannelRepository.items.add(category);
                }
            }
            Collections.sort(ChannelRepository.items, (first, second) -> first.position - second.position);
            categoryAdapter = new CategoryRecyclerAdapter(this, ChannelRepository.items, uiModeManager,
                    displayMetrics.densityDpi);
            categoryList.setAdapter(categoryAdapter);
            categoryList.requestFocus();
            categoryList.setSelectedPosition(2);
            channelList.setOnUnhandledKeyListener(new e.n.n.a.e_2() {
                @Override
                public boolean a(KeyEvent keyEvent) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                            && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            if (!fullscreen) {
                                if (categoryListLayout.getVisibility() == View.VISIBLE) {
                                    categoryListLayout.setVisibility(View.GONE);
                                    Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                                            R.anim.bottom_down);
                                    categoryListLayout.startAnimation(bottomDown);
                                } else {
                                    categoryListLayout.setVisibility(View.VISIBLE);
                                    Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
                                            R.anim.bottom_up);
                                    categoryListLayout.startAnimation(bottomUp);
                                    categoryList.requestFocus();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            categoryList.setOnUnhandledKeyListener(new e.n.n.a.e_2() {
                @Override
                public boolean a(KeyEvent keyEvent) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                            && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            searchButton.setFocusable(false);
                            favouriteButton.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                    favouriteButton.setFocusable(true);
                                }
                            }, 500L);
                            channelList.setSelectedPosition(0);
                            channelList.requestFocus();
                            categoryListLayout.setVisibility(View.GONE);
                            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                                    R.anim.bottom_down);
                            categoryListLayout.startAnimation(bottomDown);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                            && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            channelList.setSelectedPosition(0);
                            channelList.requestFocus();
                            categoryListLayout.setVisibility(View.GONE);
                            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                                    R.anim.bottom_down);
                            categoryListLayout.startAnimation(bottomDown);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void restoreFavouriteChannel(String channelName) {
        try {
            favouriteMode = true;
            currentCategoryName = "0";
            currentCategoryGroup = "Favourite";
            categoryNameView.setText("Favourite");
            if (favouritesStore != null) {
                channels.clear();
                ChannelRepository.channelNames.clear();
                String key = AppConfig.serverPass + "_Favourite";
                channels.addAll(favouritesStore.getChannels(key));
                ChannelRepository.channelNames.addAll(favouritesStore.getChannelNames(key));
                Collections.sort(channels, (first, second) -> first.sortOrder - second.sortOrder);
                if (channels != null && !channels.isEmpty()) {
                    channelAdapter = new LiveChannelAdapter(this, channels, uiModeManager, displayMetrics.densityDpi);
                    channelList.setAdapter(channelAdapter);
                    int channelIndex = -1;
                    for (int index = 0; index < channels.size(); index++) {
                        if (channels.get(index).name.equals(channelName)) {
                            channelIndex = index;
                            break;
                        }
                    }
                    if (channelIndex != -1) {
                        selectedChannelIndex = channelIndex;
                        categoryList.setSelectedPosition(0);
                        LiveChannel channel = channels.get(channelIndex);
                        if (channel != null) {
                            channelList.setSelectedPosition(channelIndex);
                            enterFullscreen();
                            playChannel(channel);
                            try {
                                currentChannelNumber = channelIndex + 1;
                                channelsTotal = channels.size();
                                if (channelsCountText != null) {
                                    channelsCountText.setText("(" + currentChannelNumber + " / " + channelsTotal + ")");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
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
            loadDefaultChannels();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final synchronized void fetchEpgZonedRefresh(String url, LiveChannel channel) {
        try {
            epgCalendar = Calendar.getInstance();
            currentCalendar = Calendar.getInstance();
            currentDateText = dateFormat.format(currentCalendar.getTime());
            timeFormat.format(currentCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = d.a.a.a.a.d(this);
            }
            firstProgramSummary = null;
            firstProgramDesc = null;
            currentProgramTitle = null;
            currentProgramTimeRange = null;
            nextProgramTitle = null;
            nextProgramTimeRange = null;
            lastProgramTitle = "";
            c.b.b.o request = new m(0, url, new q.b() {
                @Override
                public void a(Object response) {
                    String body = (String) response;
                    try {
                        if (Build.VERSION.SDK_INT >= 26) {
                            JSONArray listings = new JSONObject(body).getJSONArray("epg_listings");
                            epgEntries.clear();
                            for (int index = 0; index < listings.length(); index++) {
                                Program program = Program.parseProgramZoned(listings.getJSONObject(index), serverZone,
                                        deviceZone, epgCalendar, timeFormatter, currentDateText, dateFormatter);
                                if (program != null) {
                                    if (index > 1) {
                                        break;
                                    }
                                    epgEntries.add(program);
                                    if (index == 0) {
                                        firstProgramSummary = program.startTime + " - " + program.endTime + "     "
                                                + program.title;
                                        firstProgramDesc = program.description;
                                        currentProgramTitle = program.title;
                                        currentProgramTimeRange = program.startTime + " - " + program.endTime;
                                        refreshProgressBar(TvBoxExoTvPlayerActivity.this, program);
                                    }
                                    if (index == 1) {
                                        nextProgramTitle = program.title;
                                        nextProgramTimeRange = program.startTime + " - " + program.endTime;
                                    }
                                }
                            }
                            (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? epgTvAdapter
                                    : epgAdapter).notifyDataSetChanged();
                            epgListView.invalidate();
                            if (channelProgramView != null && currentProgramTimeView != null
                                    && currentProgramTitle != null && currentProgramTimeRange != null) {
                                channelProgramView.setText(currentProgramTitle);
                                currentProgramTimeView.setText(currentProgramTimeRange);
                                lastProgramTitle = currentProgramTitle;
                            } else {
                                lastProgramTitle = currentProgramTitle;
                                channelProgramView.setText("");
                                currentProgramTimeView.setText("");
                                if (programProgressBar != null) {
                                    programProgressBar.setProgress(0);
                                }
                                if (secondaryProgressBar != null) {
                                    secondaryProgressBar.setProgress(0);
                                }
                            }
                            if (nextProgramView != null && nextProgramTimeView != null && nextProgramTitle != null
                                    && nextProgramTimeRange != null) {
                                nextProgramView.setText(nextProgramTitle);
                                nextProgramTimeView.setText(nextProgramTimeRange);
                            } else {
                                nextProgramView.setText("");
                                nextProgramTimeView.setText("");
                            }
                            if (viewingProgramText != null && firstProgramSummary != null) {
                                viewingProgramText.setText(firstProgramSummary);
                            } else {
                                viewingProgramText.setText("");
                            }
                            if (viewingChannelDesc != null && firstProgramDesc != null) {
                                viewingChannelDesc.setText(firstProgramDesc);
                            } else {
                                viewingChannelDesc.setText("");
                            }
                            try {
                                if (channel != null && channelAdapter != null) {
                                    channel.epgTitle = lastProgramTitle;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new q.a() {
                @Override
                public void a(c.b.b.u error) {
                    error.printStackTrace();
                }
            });
            request.s = new c.b.b.f_2(4000, 0, 1.0F);
            request.n = false;
            requestQueue.a(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void playChannel(LiveChannel channel) {
        if (channel != null) {
            SeekBar progressBar = secondaryProgressBar;
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
            handler.removeCallbacks(reloadChannelRunnable);
            String nowPlayingChannel = channel.name;
            try {
                // Remember the last channel, except for adult categories
                if (historyStore != null && currentCategoryName != null && currentCategoryGroup != null
                        && nowPlayingChannel != null && !currentCategoryGroup.contains("adults")
                        && !currentCategoryGroup.contains("adult") && !currentCategoryGroup.contains("ADULT")
                        && !currentCategoryGroup.contains("ADULTS") && !currentCategoryGroup.contains("xxx")
                        && !currentCategoryGroup.contains("XXX") && !currentCategoryGroup.contains("porn")
                        && !currentCategoryGroup.contains("PORN") && !currentCategoryGroup.contains("18+")
                        && !currentCategoryGroup.equalsIgnoreCase("FOR ADULTS")
                        && !currentCategoryGroup.equalsIgnoreCase("ADULTS")) {
                    Log.d("TvBoxExoTvPlayerAct", "savePlayerChannelAndCatInfoToDB: " + currentCategoryName + " "
                            + currentCategoryGroup + " " + nowPlayingChannel);
                    historyStore.saveChannelInfo(currentCategoryName, currentCategoryGroup, nowPlayingChannel);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String streamId = channel.streamId;
            String streamUrl = c.b.a.a.a.a(new StringBuilder().append(AppConfig.serverHost).append("/").append(username)
                    .append("/"), password, "/", streamId);
            new Thread(new ResolveStreamTask(this, streamUrl)).start();
            Log.d("Tavin", "ijkVideoView Actually Starts ");
            currentChannel = channel;
            try {
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    lastPlayingChangeTime = SystemClock.uptimeMillis();
                } else {
                    playingSampleHidden = false;
                    new Handler().postDelayed(playingSampleRunnable, 100L);
                    lastPlayingChangeTime = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                String key = AppConfig.serverPass + "_History";
                if (currentChannel != null && favouritesStore != null
                        && !favouritesStore.getChannelNames(key).contains(currentChannel.name)) {
                    favouritesStore.insertChannelCapped(currentChannel, key);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                String key = AppConfig.serverPass + "_Favourite";
                if (currentChannel != null && favouritesStore != null) {
                    if (favouritesStore.getChannelNames(key).contains(currentChannel.name)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            c.b.a.a.a.a(new StringBuilder().append(channel.number).append(". "), channel.name, channelNameView);
            try {
                (channel.logoUrl.isEmpty()
                        ? c.c.a.c_2.a(this).a(Integer.valueOf(R.drawable.placefinal2))
                        : (c.c.a.j_2) ((c.c.a.j_2) c.c.a.c_2.a(this).a(channel.logoUrl).b(R.drawable.placefinal2))
                        .a(R.drawable.placefinal2)).a(channelLogo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (pendingFullscreen) {
                enterFullscreen();
            }
            Log.d("Tavin", "at the end of play NewLiveChannels ");
        }
        pendingFullscreen = false;
    }

    public final void searchChannels(String query) {
        try {
            if (query.length() != 0) {
                channels.clear();
                for (LiveChannel channel : channelsOfCategory) {
                    if (channel.name.toLowerCase().contains(query.toLowerCase())) {
                        channels.add(channel);
                    }
                }
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
                channelList.setSelectedPosition(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void playUrl(String streamUrl) {
        try {
            if (playerVisible && videoContainer != null) {
                videoContainer.setVisibility(View.VISIBLE);
            }
            if (player == null) {
                initPlayer();
            }
            player.c(false);
            i.v.b clientBuilder = new i.v.b();
            i.v okHttpClient = new i.v(clientBuilder);
            c.d.a.a.i1.p bandwidthMeter = new c.d.a.a.i1.p();
            r dataSourceFactory = new r(this, bandwidthMeter, new c.d.a.a.z0.b.b(okHttpClient, "cardimumtea"));
            new c.d.a.a.a1.e_2().a(9);
            String lastPathSegment = Uri.parse(streamUrl).getLastPathSegment();
            l videoSource;
            if (!lastPathSegment.contains("m3u8") && !lastPathSegment.contains("m3u")
                    && !lastPathSegment.contains("M3U8") && !lastPathSegment.contains("M3U")) {
                if (!lastPathSegment.contains("mpd") && !lastPathSegment.contains("MPD")) {
                    c.d.a.a.a1.e_2 extractorsFactory = new c.d.a.a.a1.e_2();
                    c.d.a.a.i1.s loadErrorHandlingPolicy = new c.d.a.a.i1.s();
                    Uri uri = Uri.parse(streamUrl);
                    videoSource = new w(uri, dataSourceFactory, extractorsFactory, loadErrorHandlingPolicy, null, 1048576,
                            null);
                } else {
                    videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(streamUrl));
                }
            } else {
                c.d.a.a.e1.i0.f_2 hlsExtractorFactory = new c.d.a.a.e1.i0.f_2();
                videoSource = new HlsMediaSource.Factory(dataSourceFactory).a(hlsExtractorFactory)
                        .createMediaSource(Uri.parse(streamUrl));
            }
            if (resumed) {
                player.a(videoSource);
                player.a(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void refreshProgressBarFor(Program program, LiveChannel channel) {
        if (program != null && channel != null) {
            try {
                Calendar current = Calendar.getInstance();
                startTimeText = String.valueOf(program.startTime);
                currentTimeText = epgTimeParser.format(current.getTime());
                endTimeText = String.valueOf(program.endTime);
                Date startTime = epgTimeParser.parse(startTimeText);
                Date currentTime = epgTimeParser.parse(currentTimeText);
                Date endTime = epgTimeParser.parse(endTimeText);
                if ((startTimeText.contains("PM") || startTimeText.contains("pm"))
                        && (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {
                    long untilStart = startTime.getTime() - currentTime.getTime();
                    int hours = (int) (untilStart / 3600000L);
                    int minutes = (int) (untilStart / 60000L) % 60;
                    long seconds = (int) (untilStart / 1000L) % 60;
                    String untilStartText = hours + ":" + minutes + ":" + seconds;
                    long startSeconds = c.b.a.a.a.a(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes),
                            seconds, 86400L);
                    long length = endTime.getTime() - startTime.getTime();
                    int lengthHours = (int) (length / 3600000L);
                    int lengthMinutes = (int) (length / 60000L) % 60;
                    long lengthSeconds = (int) (length / 1000L) % 60;
                    long lengthMillis = c.b.a.a.a.a(TimeUnit.HOURS.toSeconds(lengthHours),
                            TimeUnit.MINUTES.toSeconds(lengthMinutes), lengthSeconds, 86400L, 1000L);
                    int programProgress = epgProgressCalculator.calculateProgress(startSeconds * 1000L, lengthMillis);
                    programProgressBar.setProgress(programProgress);
                } else {
                    long elapsed = currentTime.getTime() - startTime.getTime();
                    int hours = (int) (elapsed / 3600000L);
                    int minutes = (int) (elapsed / 60000L) % 60;
                    long seconds = (int) (elapsed / 1000L) % 60;
                    String elapsedText = hours + ":" + minutes + ":" + seconds;
                    long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                    long length = endTime.getTime() - startTime.getTime();
                    int lengthHours = (int) (length / 3600000L);
                    int lengthMinutes = (int) (length / 60000L) % 60;
                    long lengthSeconds = (int) (length / 1000L) % 60;
                    long lengthMillis = c.b.a.a.a.b(TimeUnit.HOURS.toSeconds(lengthHours),
                            TimeUnit.MINUTES.toSeconds(lengthMinutes), lengthSeconds, 1000L);
                    long elapsedMillis = elapsedSeconds * 1000L;
                    int programProgress;
                    if (lengthMillis < 0L) {
                        // The program runs past midnight
                        Date dayEnd = epgTimeParser.parse("24:00");
                        Date dayStart = epgTimeParser.parse("00:00");
                        long beforeMidnight = dayEnd.getTime() - startTime.getTime();
                        long wrappedLength = endTime.getTime() - dayStart.getTime() + beforeMidnight;
                        programProgress = epgProgressCalculator.calculateProgress(elapsedMillis, wrappedLength);
                    } else {
                        programProgress = epgProgressCalculator.calculateProgress(elapsedMillis, lengthMillis);
                    }
                    programProgressBar.setProgress(programProgress);
                    channel.progress = programProgress;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void loadCategory(String key, boolean invalidateListView) {
        try {
            if (favouritesStore != null) {
                channelsOfCategory = favouritesStore.getChannels(key);
                if (channelsOfCategory != null) {
                    channels.clear();
                    channels.addAll(channelsOfCategory);
                    Collections.sort(channels, (first, second) -> first.sortOrder - second.sortOrder);
                    if (invalidateListView) {
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelectedPosition(0);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void refreshProgressBar(Program program) {
        if (program != null) {
            try {
                Calendar current = Calendar.getInstance();
                startTimeText = String.valueOf(program.startTime);
                currentTimeText = epgTimeParser.format(current.getTime());
                endTimeText = String.valueOf(program.endTime);
                Date startTime = epgTimeParser.parse(startTimeText);
                Date currentTime = epgTimeParser.parse(currentTimeText);
                Date endTime = epgTimeParser.parse(endTimeText);
                int programProgress;
                if ((startTimeText.contains("PM") || startTimeText.contains("pm"))
                        && (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {
                    long untilStart = startTime.getTime() - currentTime.getTime();
                    int hours = (int) (untilStart / 3600000L);
                    int minutes = (int) (untilStart / 60000L) % 60;
                    long seconds = (int) (untilStart / 1000L) % 60;
                    String untilStartText = hours + ":" + minutes + ":" + seconds;
                    long startSeconds = c.b.a.a.a.a(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes),
                            seconds, 86400L);
                    long length = endTime.getTime() - startTime.getTime();
                    int lengthHours = (int) (length / 3600000L);
                    int lengthMinutes = (int) (length / 60000L) % 60;
                    long lengthSeconds = (int) (length / 1000L) % 60;
                    long lengthMillis = c.b.a.a.a.a(TimeUnit.HOURS.toSeconds(lengthHours),
                            TimeUnit.MINUTES.toSeconds(lengthMinutes), lengthSeconds, 86400L, 1000L);
                    programProgress = epgProgressCalculator.calculateProgress(startSeconds * 1000L, lengthMillis);
                    programProgressBar.setProgress(programProgress);
                } else {
                    long elapsed = currentTime.getTime() - startTime.getTime();
                    int hours = (int) (elapsed / 3600000L);
                    int minutes = (int) (elapsed / 60000L) % 60;
                    long seconds = (int) (elapsed / 1000L) % 60;
                    String elapsedText = hours + ":" + minutes + ":" + seconds;
                    long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                    long length = endTime.getTime() - startTime.getTime();
                    int lengthHours = (int) (length / 3600000L);
                    int lengthMinutes = (int) (length / 60000L) % 60;
                    long lengthSeconds = (int) (length / 1000L) % 60;
                    long lengthMillis = c.b.a.a.a.b(TimeUnit.HOURS.toSeconds(lengthHours),
                            TimeUnit.MINUTES.toSeconds(lengthMinutes), lengthSeconds, 1000L);
                    long elapsedMillis = elapsedSeconds * 1000L;
                    if (lengthMillis < 0L) {
                        // The program runs past midnight
                        Date dayEnd = epgTimeParser.parse("24:00");
                        Date dayStart = epgTimeParser.parse("00:00");
                        long beforeMidnight = dayEnd.getTime() - startTime.getTime();
                        long wrappedLength = endTime.getTime() - dayStart.getTime() + beforeMidnight;
                        programProgress = epgProgressCalculator.calculateProgress(elapsedMillis, wrappedLength);
                        programProgressBar.setProgress(programProgress);
                    } else {
                        programProgress = epgProgressCalculator.calculateProgress(elapsedMillis, lengthMillis);
                        programProgressBar.setProgress(programProgress);
                    }
                }
                secondaryProgressBar.setProgress(programProgress);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void refreshProgressBar(TvBoxExoTvPlayerActivity activity, Program program) {
        activity.refreshProgressBar(program);
    }

    public static void refreshProgressBarFor(TvBoxExoTvPlayerActivity activity, Program program, LiveChannel channel) {
        activity.refreshProgressBarFor(program, channel);
    }

    public static void runSearch(TvBoxExoTvPlayerActivity activity, String query) {
        activity.searchChannels(query);
    }

    public static void loadCategoryFrom(TvBoxExoTvPlayerActivity activity, String key, boolean invalidateListView) {
        activity.loadCategory(key, invalidateListView);
    }

    public void nextChannel() {
        try {
            LiveChannel channel;
            if (selectedChannelIndex + 1 < channels.size()) {
                selectedChannelIndex++;
                channel = channels.get(selectedChannelIndex);
            } else {
                channel = currentChannel;
            }
            playChannel(channel);
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastControlTouch = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    new Handler().postDelayed(hideControlsRunnable, 1000L);
                    lastControlTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void previousChannel() {
        try {
            LiveChannel channel;
            if (selectedChannelIndex - 1 >= 0) {
                selectedChannelIndex--;
                channel = channels.get(selectedChannelIndex);
            } else {
                channel = currentChannel;
            }
            playChannel(channel);
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastControlTouch = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    new Handler().postDelayed(hideControlsRunnable, 1000L);
                    lastControlTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void showChannelInfo() {
        try {
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                lastControlTouch = SystemClock.uptimeMillis();
            } else {
                controlsHidden = false;
                new Handler().postDelayed(hideControlsRunnable, 1000L);
                lastControlTouch = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showSearchDialog() {
        try {
            final Dialog searchDialog = new Dialog(this);
            View searchDialogView;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                searchDialogView = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                searchDialogView = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }
            final EditText searchEditText = (EditText) searchDialogView.findViewById(R.id.search_et);
            Button okButton = (Button) searchDialogView.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) searchDialogView.findViewById(R.id.search_cancel_button);
            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(searchDialogView);
            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (searchEditText != null && c.b.a.a.a.a(searchEditText)) {
                        Toast.makeText(TvBoxExoTvPlayerActivity.this,
                                getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (searchDialog.isShowing()) {
                            searchDialog.dismiss();
                        }
                        runSearch(TvBoxExoTvPlayerActivity.this, searchEditText.getText().toString());
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                }
            });
            searchDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void enableCategoryRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
        categoryList.setReArrangeMode(true);
        rearrangeInfoLayout.setVisibility(View.VISIBLE);
    }

    public void enableChannelRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
        channelList.setReArrangeMode(true);
        rearrangeInfoLayout.setVisibility(View.VISIBLE);
    }

    public void disableCategoryRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
        categoryList.setReArrangeMode(false);
        rearrangeInfoLayout.setVisibility(View.GONE);
        // Store the new sort order
        new SaveCategoryOrderTask().execute(new String[0]);
    }

    public void disableChannelRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
        channelList.setReArrangeMode(false);
        rearrangeInfoLayout.setVisibility(View.GONE);
        // Store the new sort order
        new SaveChannelOrderTask().execute(new String[0]);
    }

    // Follows a single 301/302/303 redirect so the player gets the final stream address
    public String resolveRedirect(String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "cardimumtea");
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            Log.v("TvBoxExoTvPlayerAct", " - Status: " + status);
            String resolved;
            if (status != HttpURLConnection.HTTP_OK) {
                switch (status) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER: {
                        String location = connection.getHeaderField("Location");
                        resolved = location.startsWith("/")
                                ? url.getProtocol() + "://" + url.getHost() + location
                                : location;
                        break;
                    }
                    default:
                        resolved = urlString;
                        break;
                }
            } else {
                resolved = urlString;
            }
            connection.disconnect();
            urlString = resolved;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return urlString;
    }

    public void showLockDialog(CategoryNode category) {
        try {
            final Dialog lockDialog = new Dialog(this);
            View lockDialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText lockEditText = (EditText) lockDialogView.findViewById(R.id.lock_et);
            Button okButton = (Button) lockDialogView.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) lockDialogView.findViewById(R.id.lock_cancel_button);
            lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            lockDialog.setContentView(lockDialogView);
            try {
                lockDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (!c.b.a.a.a.a(lockEditText, "") && !c.b.a.a.a.a(lockEditText)) {
                        if (c.b.a.a.a.b(lockEditText, AppConfig.pinCode)) {
                            String key = AppConfig.serverPass + "_" + category.categoryId.replace(" ", "").trim();
                            loadCategoryFrom(TvBoxExoTvPlayerActivity.this, key, true);
                            if (lockDialog.isShowing()) {
                                lockDialog.dismiss();
                            }
                            return;
                        }
                        Toast.makeText(TvBoxExoTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TvBoxExoTvPlayerActivity.this,
                                getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (lockDialog.isShowing()) {
                        lockDialog.dismiss();
                    }
                }
            });
            lockDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(c.d.a.a.j1.f_2.l(context));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        c.b.a.a.a.a("onActivityResult req=", requestCode, ", res=", resultCode, "TvBoxExoTvPlayerAct");
        if (requestCode == 12219) {
            reloadOnRestart = false;
            resumed = true;
            playChannel(currentChannel);
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            nextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            previousChannel();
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
                disableCategoryRearrange();
                return true;
            }
            if (channelList != null && channelList.isReArrangeMode()) {
                disableChannelRearrange();
                return true;
            }
            if (categoryListLayout.getVisibility() == View.VISIBLE) {
                try {
                    Log.d("TvBoxExoTvPlayerAct", "onKey: calls");
                    channelList.setSelectedPosition(0);
                    channelList.requestFocus();
                    categoryListLayout.setVisibility(View.GONE);
                    Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                    categoryListLayout.startAnimation(bottomDown);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            resumed = false;
            releasePlayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (!reloadOnRestart) {
            LiveChannel channel = currentChannel;
            if (channel != null) {
                resumed = true;
                playChannel(channel);
            }
            Log.d("TvBoxExoTvPlayerAct", "onRestart: called");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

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
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        containerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        containerParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        containerParams.alignWithParent = true;
        containerParams.leftMargin = 0;
        containerParams.topMargin = 0;
        containerParams.rightMargin = 0;
        videoContainer.setLayoutParams(containerParams);
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullscreen = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastControlTouch = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            new Handler().postDelayed(hideControlsRunnable, 1000L);
            lastControlTouch = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        hideSystemUi();
    }

    public void exitFullscreen() {
        if (!skipSelectionSync) {
            try {
                if (selectedChannelIndex < channels.size()) {
                    channelList.setSelectedPosition(selectedChannelIndex);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        skipSelectionSync = false;
        UiModeManager uiManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        RelativeLayout.LayoutParams params;
        float height;
        if (HomeActivity.isTvDevice(uiManager, displayMetrics.densityDpi)) {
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
        RelativeLayout.LayoutParams containerParams;
        float containerHeight;
        if (HomeActivity.isTvDevice(uiManager, displayMetrics.densityDpi)) {
            containerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            float density = displayMetrics.density;
            containerParams.width = (int) (515.0F * density);
            containerHeight = density * 290.0F;
        } else {
            containerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            float density = displayMetrics.density;
            containerParams.width = (int) (622.0F * density);
            containerHeight = density * 350.0F;
        }
        containerParams.height = (int) containerHeight;
        videoContainer.setLayoutParams(containerParams);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullscreen = false;
        channelList.requestFocus();
        hideSystemUi();
    }

    public void hideSystemUi() {
        HomeActivity.hideSystemUi(this);
    }

    public final void onInfoHidden() {
    }

    public class SaveChannelOrderTask extends AsyncTask<String, Integer, String> {
        public String key = "";

        @Override
        public String doInBackground(String... params) {
            try {
                if (favouritesStore != null && channels != null && !channels.isEmpty() && selectedCategoryName != null) {
                    CategoryNode category = ChannelRepository.findItemByName(selectedCategoryName);
                    if (category != null && category.categoryName != null) {
                        if (category.categoryName.equals("Favourite")) {
                            key = AppConfig.serverPass + "_Favourite";
                        } else if (category.categoryName.equals("History")) {
                            key = AppConfig.serverPass + "_History";
                        } else {
                            key = AppConfig.serverPass + "_" + category.categoryId.replace(" ", "").trim();
                        }
                        favouritesStore.clearTable(key);
                        favouritesStore.insertChannels(channels, key);
                        SharedPreferences.Editor editor = getSharedPreferences("SortManagementPref", 0).edit();
                        editor.putString(AppConfig.serverPass + "_" + category.categoryId.replace(" ", "").trim(),
                                category.categoryId.replace(" ", "").trim());
                        editor.apply();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
        }
    }

    public class SaveCategoryOrderTask extends AsyncTask<String, Integer, String> {
        @Override
        public String doInBackground(String... params) {
            try {
                if (channelDbStore != null && ChannelRepository.items != null && !ChannelRepository.items.isEmpty()) {
                    channelDbStore.clearTable(AppConfig.serverPass);
                    channelDbStore.insertCategories(ChannelRepository.items, AppConfig.serverPass);
                }
                if (channelDbStore != null && hiddenCategories != null && !hiddenCategories.isEmpty()) {
                    channelDbStore.insertCategories(hiddenCategories, AppConfig.serverPass);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
        }
    }

    public class ResolveStreamTask implements Runnable {
        public TvBoxExoTvPlayerActivity activity;
        public String url;

        public ResolveStreamTask(TvBoxExoTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            String resolved = TvBoxExoTvPlayerActivity.this.resolveRedirect(url);
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TvBoxExoTvPlayerActivity.this.playUrl(resolved);
                }
            });
        }
    }
}
