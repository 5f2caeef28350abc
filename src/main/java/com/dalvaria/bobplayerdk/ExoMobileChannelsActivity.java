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
import android.view.SurfaceView;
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

import c.b.b.o;
import c.b.b.p;
import c.b.b.x.m;
import c.d.a.a.a1.e_2;
import c.d.a.a.e1.c0;
import c.d.a.a.e1.d0;
import c.d.a.a.g1.b;
import c.d.a.a.g1.d_2;
import c.d.a.a.g1.f_2;
import c.d.a.a.i1.r;
import c.d.a.a.n;
import c.d.a.a.s;
import c.d.a.a.t0;
import c.d.a.a.u;
import app.adapters.ChannelNameAdapter;
import app.adapters.ChannelNameAdapter2;
import app.adapters.ShortEpgMobileAdapter;
import app.model.Category;
import app.model.Channel;
import app.model.Program;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.ui.AppConfig2;
import app.ui.ChannelPlaybackListener;
import app.ui.ChannelPlayerListener;
import app.ui.MediaLists;
import app.ui.TimeUtils;
import app.ui.TrackEntry;
import app.util.LogFormatter;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.playsupremetvapk.live.R;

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

public class ExoMobileChannelsActivity extends Activity {



    public ImageView channelFullLogo;
    public TextView channelFullName;
    public View channelInfoLayout;
    public boolean infoHidden;
    public long lastControlTouch;
    public Channel selectedChannel;
    public t0 exoPlayer;
    public d_2 trackSelector;
    public ArrayList<TrackEntry> textTracks;
    public ArrayList<TrackEntry> audioTracks;
    public ArrayList<TrackEntry> videoTracks;
    public Channel currentChannel;
    public String pendingTitle;
    public SurfaceView surfaceView;
    public SeekBar progressBar;
    public static FavouritesDb favourites;
    public TimeUtils timeUtils;
    public long progressDuration;
    public RelativeLayout topRelativeLayout;
    public boolean playerActive;
    public boolean fullscreen;
    public HistoryDb historyDb;
    public String todayDate;
    public String portalKey;
    public boolean destroyed;

    public static int screenHeight;
    public static int screenWidth;

    public static String dateFormatPattern = "yyyy-MM-dd";
    public static String timeFormatPattern = "HH:mm";

    static {
        new LinkedList<>();
    }

    public long lastLogoTime;

    public String deviceId;

    public ListView chanList, catList, shortEpgList;

    public TextView currentProgramDateTime, channelFullProgram, nextProgramDateTime, channelNextFullProgram, viewingChannelText,channelResolution;
    public ShortEpgMobileAdapter shortEpgAdapter;
    public ImageView playingSampleImage;
    public Vector<Program> epgPrograms = new Vector<Program>();
    public ChannelNameAdapter2 channelAdapter;

    public TextClock textClock;
    public ZoneId sourceZone;
    public ZoneId localZone;
    public DateTimeFormatter hourMinuteFormatter;
    public DateTimeFormatter dateFormatter;
    public Calendar epgCalendar;
    public boolean epgLoaded;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    public Calendar calendar;
    public p requestQueue;
    public String epgTitle, currentProgramTitle, currentProgramTime, nextProgramTitle, nextProgramTime;
    public String startTimeText, nowTimeText, endTimeText;
    public Vector<Channel> channelList = new Vector<Channel>();
    public Handler handler = new Handler();

    public Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    public boolean skipReselect = false;
    public int selectedIndex = -1;
    public boolean startFullscreen, categorySelected;
    public Channel hoveredChannel;

    public boolean longPressing = false;
    public boolean showingFavourites = false;
    public boolean showingRecents = false;
    public String selectedName = "";

    public Handler controlsHandler = null;
    public LinearLayout backArrowLayout;
    public ImageView backArrowImage;
    public ImageView nextButton, prevButton;
    public boolean isTablet;

    public Runnable hideInfoRunnable = new Runnable() {
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastControlTouch > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (!infoHidden) {
                        new Handler().postDelayed(hideInfoRunnable, 1000);
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    };
    public Animation fadeOutAnim = null;
    public Animation fadeInAnim = null;
    public Runnable hideControlsRunnable = new Runnable() {
        public void run() {
            Log.d("LEE", "here");
            if (fullscreen) {
                nextButton.startAnimation(fadeOutAnim);
                prevButton.startAnimation(fadeOutAnim);
                backArrowLayout.startAnimation(fadeOutAnim);
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_mobile_channels);
        try {
            topRelativeLayout = findViewById(R.id.top_relative_layout);
            c.c.a.c_2.a(this).a(R.drawable.time_format_background).a(new c.c.a.s.j.c_2() {
                @Override
                public void a(Object resource, c.c.a.s.k.b transition) {
                    Drawable drawable = (Drawable) resource;
                    topRelativeLayout.setBackground(drawable);
                }

                @Override
                public void c(Drawable drawable) {
                }

                @Override
                public void b(Drawable placeholder) {
                    topRelativeLayout.setBackgroundColor(e.h.e.a.a(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void a(Drawable errorDrawable) {
                    topRelativeLayout.setBackgroundColor(e.h.e.a.a(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
                }
            });

        } catch (Exception ex) {
            topRelativeLayout.setBackgroundColor(e.h.e.a.a(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }


        isTablet = ExoMobileChannelsActivity.this.getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) actionBar.hide();
            hideSystemUi();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        timeUtils = new TimeUtils();
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoMobileChannelsAct", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int height0 = wm.getDefaultDisplay().getHeight();
        screenHeight = height0;
        Log.d("ExoMobileChannelsAct", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        int width0 = wm.getDefaultDisplay().getWidth();
        screenWidth = width0;
        Log.d("ExoMobileChannelsAct", "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        shortEpgList = (ListView) findViewById(R.id.short_epg);
        shortEpgAdapter = new ShortEpgMobileAdapter(epgPrograms, this);
        shortEpgList.setAdapter(shortEpgAdapter);
        playingSampleImage = findViewById(R.id.playing_sample_img);
        progressBar = (SeekBar) findViewById(R.id.progressBar2);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        channelFullProgram = findViewById(R.id.channel_full_program);
        currentProgramDateTime = findViewById(R.id.current_program_date_time);
        channelNextFullProgram = findViewById(R.id.channel_next_full_program);
        nextProgramDateTime = findViewById(R.id.next_program_date_time);
        viewingChannelText = findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelFullLogo = findViewById(R.id.channel_full_logo);
        channelFullName = findViewById(R.id.channel_full_name);
        if (Build.VERSION.SDK_INT >= 26) {
            dateFormat = new SimpleDateFormat(dateFormatPattern);
            timeFormat = new SimpleDateFormat(timeFormatPattern);
            sourceZone = ZoneId.of(AppConfig2.timeZone);
            localZone = ZoneId.of(TimeZone.getDefault().getID());
            hourMinuteFormatter = DateTimeFormatter.ofPattern(timeFormatPattern);
            dateFormatter = DateTimeFormatter.ofPattern(dateFormatPattern);
            Log.d("ExoMobileChannelsAct", "onCreate: " + AppConfig2.timeZone + " " + sourceZone + " " + localZone);
        }
        try {
            skipReselect = false;
            portalKey = AppConfig2.portalKey;
            deviceId = AppConfig2.deviceId;
            showingFavourites = false;
            playerActive = true;
            if (favourites == null) {
                favourites = new FavouritesDb(this);
            }
            historyDb = new HistoryDb(this);
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d("ExoMobileChannelsAct", "onCreate: "+(screenWidth * 9 / 16));
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);

            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fullscreen) {
                        showFullscreen();
                    } else {
                        showNormal();
                    }
                }
            });


            catList = (ListView) findViewById(R.id.cat_list);
            chanList = (ListView) findViewById(R.id.chan_list);
            channelResolution = (TextView) findViewById(R.id.channel_resolution);
            catList.setAdapter(new ChannelNameAdapter(this, MediaLists.getFavoriteGroupNames()));
            catList.setSelection(2);
            channelList.clear();
            Category channelGroup;

            channelGroup = MediaLists.channelGroups.get(0);

            channelList.addAll(channelGroup.channels);
            channelAdapter = new ChannelNameAdapter2(ExoMobileChannelsActivity.this, R.layout.text_item49, channelList);
            channelAdapter.notifyDataSetChanged();
            chanList.setAdapter(channelAdapter);
            chanList.requestFocus();
            chanList.setSelection(0);
            if (channelGroup.channels != null && !channelGroup.channels.isEmpty()) {
                selectedIndex = 0;
                playChannel(channelGroup.channels.get(0));
            }
            catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (fullscreen) {

                        } else {
                            categorySelected = true;

                            channelList.clear();
                            if (i == 0) {

                                showingFavourites = true;
                                showingRecents = false;

                                for (String s : favourites.getFavourites()) {
                                    try {
                                        if (s.startsWith(AppConfig2.serverUser)) {
                                            if (currentChannel.channelsByName.get(s.substring(AppConfig2.serverUser.length())) != null) {
                                                channelList.add(currentChannel.channelsByName.get(s.substring(AppConfig2.serverUser.length())));
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }
                                channelAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);

                            } else if (i == 1) {
                                showingFavourites = false;
                                showingRecents = true;
                                Vector<String> recents = historyDb.getLiveChHistory();
                                for (int z = recents.size() - 1; z >= 0; z--) {
                                    String recent = recents.get(z);
                                    if (recent.startsWith(AppConfig2.serverUser)) {
                                        if (currentChannel.channelsByName.get(recent.substring(AppConfig2.serverUser.length())) != null) {
                                            channelList.add(currentChannel.channelsByName.get(recent.substring(AppConfig2.serverUser.length())));
                                        }
                                    }
                                }
                                channelAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            } else {
                                showingFavourites = false;
                                showingRecents = false;
                                Category catItem = MediaLists.channelGroups.get(i - 2);
                                if (catItem.categoryName.toLowerCase().contains("adults") || catItem.categoryName.toLowerCase().contains("adult")) {
                                    showLockDialog(catItem);
                                } else {
                                    channelList.addAll(catItem.channels);
                                    channelAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    chanList.setSelection(0);

                                }
                            }

                            try {
                                if (!channelList.isEmpty()) {
                                    selectedChannel = channelList.get(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (fullscreen) {
                            showNormal();
                        }
                        else{
                            if(!longPressing)
                            {
                                Channel channel = channelList.get(i);

                                selectedIndex = i;
                                if ((channel != null && currentChannel != null) && ((currentChannel.number!=null) && currentChannel.number.equalsIgnoreCase(channel.number) && currentChannel.name.toLowerCase().contains(channel.name.toLowerCase()) || currentChannel.name.equalsIgnoreCase(channel.name))) {
                                    // 3: player is ready
                                    if (exoPlayer.k() == 3) {
                                        showFullscreen();
                                    }
                                    return;
                                }
                                Log.d("Bala", "ijkVideoView Starts ");
                                Channel chosenChannel = channelList.get(i);
                                playChannel(chosenChannel);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        Log.d("ExoMobileChannelsAct", "onItemSelected: called...");
                        hoveredChannel = channelList.get(i);
                        selectedChannel = hoveredChannel;
                        viewingChannelText.setText(hoveredChannel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                    Log.d("Bala", "long click pressed");
                    longPressing = true;
                    Channel channel0 = channelList.get(pos);
                    if (channel0 != null) {
                        selectedName = channel0.name;
                        final Dialog dialog = new Dialog(ExoMobileChannelsActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View alertLayout = inflater.inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(alertLayout);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        TextView favouritesText = (TextView) alertLayout.findViewById(R.id.fav_text);
                        Button ok_button = (Button) alertLayout.findViewById(R.id.dialog_okay);
                        Button cancel_button = (Button) alertLayout.findViewById(R.id.dialog_cancel);
                        if (showingRecents) {
                            ok_button.setText(getResources().getString(R.string.remove));
                            favouritesText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedName + getResources().getString(R.string.from_recents));
                            dialog.setCancelable(false);
                            ok_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        historyDb.removeLiveChHistory(AppConfig2.serverUser + selectedName);
                                        channelList.clear();
                                        java.util.Vector<String> recents = historyDb.getLiveChHistory();
                                        for (int z = recents.size() - 1; z >= 0; z--) {
                                            String recent = recents.get(z);
                                            if (recent.startsWith(AppConfig2.serverUser)) {
                                                if (currentChannel.channelsByName.get(recent.substring(AppConfig2.serverUser.length())) != null) {
                                                    channelList.add(currentChannel.channelsByName.get(recent.substring(AppConfig2.serverUser.length())));
                                                }
                                            }
                                        }
                                        channelAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        chanList.setSelection(0);
                                        longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancel_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (showingFavourites) {
                            ok_button.setText(getResources().getString(R.string.remove));
                            favouritesText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedName + getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            ok_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        favourites.removeFavourite(AppConfig2.serverUser + selectedName);
                                        channelList.clear();
                                        for (String s : favourites.getFavourites()) {
                                            channelList.add(currentChannel.channelsByName.get(s.substring(AppConfig2.serverUser.length())));
                                            Log.d("ExoMobileChannelsAct", "onClick:1 " + s);
                                        }
                                        Log.d("ExoMobileChannelsAct", "onClick: " + channelList.size());
                                        channelAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        catList.clearFocus();
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                        longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancel_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            ok_button.setText(getResources().getString(R.string.add));
                            favouritesText.setText(getResources().getString(R.string.do_you_want_to_add_channel) + selectedName + getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);
                            ok_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        if (favourites.getFavourites().contains(AppConfig2.serverUser + selectedName)) {
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                            Log.d("Bala", "exists");
                                        } else {
                                            Log.d("Bala", "channel is added to Db " + AppConfig2.serverUser.length() + " " + AppConfig2.serverUser + selectedName);
                                            favourites.addFavourite(AppConfig2.serverUser + selectedName);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                        }
                                        longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancel_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressing = false;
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

            new Handler().postDelayed(epgRefreshRunnable, 3000);


            nextButton = (ImageView) findViewById(R.id.next);
            prevButton = (ImageView) findViewById(R.id.prev);
            backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);
            backArrowImage = (ImageView) findViewById(R.id.back_arrow_iv);
            textClock = findViewById(R.id.text_clock);
            fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            controlsHandler = new Handler();

            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (fullscreen) {
                            showNormal();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controlsHandler.removeCallbacks(hideControlsRunnable);
                    controlsHandler.postDelayed(hideControlsRunnable, 5000);
                    channelUp();
                }
            });
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controlsHandler.removeCallbacks(hideControlsRunnable);
                    controlsHandler.postDelayed(hideControlsRunnable, 5000);
                    channelDown();
                }
            });
            long touchStart = System.currentTimeMillis();
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!fullscreen) {
                        showFullscreen();
                    } else {

                        if (nextButton.isShown()) {
                            Log.d("LEE", "it is visible");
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

            if (metrics.densityDpi == 480) {
                ViewGroup.LayoutParams params = null;
                params = chanList.getLayoutParams();
                int dpAsPixels = (int) (200 * metrics.density);
                params.width = dpAsPixels;
                chanList.setLayoutParams(params);

                RelativeLayout.LayoutParams params1 = null;
                params1 = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
                dpAsPixels = (int) (200 * metrics.density);
                params1.width = dpAsPixels;
                dpAsPixels = (int) (395 * metrics.density);
                params1.leftMargin = dpAsPixels;
                textClock.setLayoutParams(params1);

                params1 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                dpAsPixels = (int) (200 * metrics.density);
                params1.width = dpAsPixels;
                dpAsPixels = (int) (106 * metrics.density);
                params1.height = dpAsPixels;
                dpAsPixels = (int) (395 * metrics.density);
                params1.leftMargin = dpAsPixels;
                surfaceView.setLayoutParams(params1);

                params1 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                dpAsPixels = (int) (200 * metrics.density);
                params1.width = dpAsPixels;
                dpAsPixels = (int) (395 * metrics.density);
                params1.leftMargin = dpAsPixels;
                viewingChannelText.setLayoutParams(params1);
            }

            if (metrics.densityDpi == 560) {
                ViewGroup.LayoutParams params = null;
                params = catList.getLayoutParams();
                int dpAsPixels = (int) (190 * metrics.density);
                params.width = dpAsPixels;
                catList.setLayoutParams(params);

                RelativeLayout.LayoutParams params1 = null;
                params1 = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
                dpAsPixels = (int) (270 * metrics.density);
                params1.width = dpAsPixels;
                dpAsPixels = (int) (500 * metrics.density);
                params1.leftMargin = dpAsPixels;
                textClock.setLayoutParams(params1);

                params1 = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
                dpAsPixels = (int) (275 * metrics.density);
                params1.width = dpAsPixels;
                dpAsPixels = (int) (215 * metrics.density);
                params1.leftMargin = dpAsPixels;
                chanList.setLayoutParams(params1);

                params1 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                dpAsPixels = (int) (270 * metrics.density);
                params1.width = dpAsPixels;
                dpAsPixels = (int) (136 * metrics.density);
                params1.height = dpAsPixels;
                dpAsPixels = (int) (500 * metrics.density);
                params1.leftMargin = dpAsPixels;
                surfaceView.setLayoutParams(params1);

                params1 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                dpAsPixels = (int) (270 * metrics.density);
                params1.width = dpAsPixels;
                dpAsPixels = (int) (500 * metrics.density);
                params1.leftMargin = dpAsPixels;
                dpAsPixels = (int) (190 * metrics.density);
                params1.topMargin = dpAsPixels;
                viewingChannelText.setLayoutParams(params1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        liveSearchButton = (ImageButton) findViewById(R.id.live_search_button);
        liveSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });


    }





    public SimpleDateFormat timeParser = new SimpleDateFormat(timeFormatPattern);
    public ImageButton liveSearchButton;
    public final void loadTracks(f_2.a trackInfo) {
        textTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();
        if (trackInfo == null) {

            return;
        }

        for (int i = 0; i < trackInfo.a; i++) {
            d0 trackGroups = trackInfo.c[i];
            for (int j = 0; j < trackGroups.f; j++) {
                c0 group = trackGroups.g[j];

                for (int k = 0; k < group.f; k++) {
                    c.d.a.a.c0 trackFormat = group.g[k];
                    String trackName;
                    // renderer types: 1 audio, 2 video, 3 text
                    int trackType = exoPlayer.b(i);
                    switch (trackType) {
                        case 2:

                            videoTracks.add(new TrackEntry(j, trackGroups, i, String.valueOf(trackFormat.j)));
                            break;
                        case 1:
                            audioTracks.add(new TrackEntry(j, trackGroups, i, trackFormat.F));
                            break;
                        case 3:
                            trackName =trackFormat.F;
                            if(!trackFormat.n.equals("application/cea-608"))
                                textTracks.add(new TrackEntry(j, trackGroups, i, trackName));
                            break;
                    }
                }
            }
        }
        if (textTracks.size() > 0) {
            textTracks.add(0, new TrackEntry(-1, null, -1, "dddddd"));
        }
    }
    public final void playUrl(String url) {

        if (exoPlayer == null) {
            b.d_2 factory = new b.d_2();
            trackSelector = new d_2(factory);
            s loadControl = new s();
            u renderersFactory = new u(this, 2);
            exoPlayer = d.a.a.a.a.a(this, renderersFactory,
                    trackSelector, loadControl);

            exoPlayer.c(1);
            exoPlayer.a(surfaceView);

            ChannelPlayerListener playerListener = new ChannelPlayerListener(this);
            exoPlayer.x();
            exoPlayer.c_4.h.addIfAbsent(new n.a(playerListener));
            exoPlayer.f.add(new ChannelPlaybackListener(this));
        }

        exoPlayer.c(false);

        c.d.a.a.i1.p bandwidthMeter = new c.d.a.a.i1.p();
        r dataSourceFactory = new r(this, bandwidthMeter,
                new c.d.a.a.z0.b.b(new i.v(new i.v.b()), "cardimumtea"));

        new e_2().a(9);

        final c.d.a.a.e1.l mediaSource;
        Uri uri = Uri.parse(url);
        String urlLast = uri.getLastPathSegment();
        if (urlLast.contains("m3u8") || urlLast.contains("m3u") || urlLast.contains("M3U8") || urlLast.contains("M3U")) {

            c.d.a.a.e1.i0.f_2 extractorFactory = new c.d.a.a.e1.i0.f_2();
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).a(extractorFactory).createMediaSource(Uri.parse(url));
        } else if (urlLast.contains("mpd") || urlLast.contains("MPD")) {
            final DashMediaSource.Factory mediaFactory = new DashMediaSource.Factory(dataSourceFactory);
            mediaSource = mediaFactory.createMediaSource(Uri.parse(url));
        } else {
            e_2 extractorsFactory = new e_2();
            c.d.a.a.i1.s loadErrorHandlingPolicy = new c.d.a.a.i1.s();
            mediaSource =  new c.d.a.a.e1.w(Uri.parse(url),
                    dataSourceFactory, extractorsFactory, loadErrorHandlingPolicy, null, 1048576, null);
        }
        if (playerActive) {
            exoPlayer.a(mediaSource);
            exoPlayer.a(true);
        }

    }

    public final void searchChannels(String searchString ) {
        try {
            if(searchString.length()==0)
                return;
            channelList.clear();
            for(Channel channel: MediaLists.allChannels) {
                if(channel.name.toLowerCase().contains(searchString.toLowerCase())) {
                    channelList.add(channel);
                }
            }
            channelAdapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.c(false);
            exoPlayer.v();
            exoPlayer = null;
        }
    }
    public Runnable epgPollRunnable = new  Runnable() {
        @Override
        public void run() {
            try {

                if (SystemClock.uptimeMillis() - lastLogoTime > 700) {
                    epgLoaded = true;
                    playingSampleImage.setVisibility(View.GONE);
                    try {
                        loadShortEpg(AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey +
                                "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" +
                                currentChannel.streamId + "&limit=50", currentChannel);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!epgLoaded) {
                    new Handler().postDelayed(epgPollRunnable, 100);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public Runnable epgRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            Date startDate,nowDate,endDate;
            try {
                if(Build.VERSION.SDK_INT >= 26){
                    if(currentChannel != null  && epgPrograms != null && !epgPrograms.isEmpty()){
                        Log.d("ExoMobileChannelsAct", "run: called...1");
                        Calendar cal = Calendar.getInstance();
                        if(epgPrograms.get(0).endTime.equalsIgnoreCase(timeParser.format(cal.getTime()))){
                            Log.d("ExoMobileChannelsAct", "run: update please...");
                            loadShortEpg(AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey +
                                    "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" +
                                    currentChannel.streamId + "&limit=50", currentChannel);
                        }

                        if (!epgPrograms.isEmpty()) {
                            Log.d("ExoMobileChannelsAct", "run: run 222...");

                            startTimeText = String.valueOf(epgPrograms.get(0).startTime);
                            nowTimeText = timeParser.format(cal.getTime());
                            endTimeText = String.valueOf(epgPrograms.get(0).endTime);

                            startDate = timeParser.parse(startTimeText);
                            nowDate = timeParser.parse(nowTimeText);
                            endDate = timeParser.parse(endTimeText);

                            long difference, Hours,Mins,Sec;
                            long startSeconds1,endSeconds1;

                            if ((startTimeText.contains("PM") || startTimeText.contains("pm"))&& (nowTimeText.contains("AM") || nowTimeText.contains("am"))){
                                difference = startDate.getTime() - nowDate.getTime();
                                Hours = difference / (1000 * 60 * 60);
                                Mins = (difference / (1000 * 60)) % 60;
                                Sec = (difference / (1000)) % 60;
                                String diff = Hours + ":" + Mins + ":" + Sec;
                                startSeconds1 = LogFormatter.a(TimeUnit.HOURS.toSeconds(Hours), TimeUnit.MINUTES.toSeconds(Mins), Sec, 86400L);
                                startSeconds1 = startSeconds1 * 1000;
                                long difference_to_end = endDate.getTime() - startDate.getTime();
                                Hours = difference_to_end / (1000 * 60 * 60);
                                Mins = (difference_to_end / (1000 * 60)) % 60;
                                Sec = (difference_to_end / (1000)) % 60;
                                endSeconds1 = LogFormatter.a(TimeUnit.HOURS.toSeconds(Hours), TimeUnit.MINUTES.toSeconds(Mins), Sec, 86400L, 1000L);

                            }else {
                                difference = nowDate.getTime() - startDate.getTime();
                                Hours = difference / (1000 * 60 * 60);
                                Mins = (difference / (1000 * 60)) % 60;
                                Sec = (difference / (1000)) % 60;
                                String diff = Hours + ":" + Mins + ":" + Sec;
                                startSeconds1 = TimeUnit.HOURS.toSeconds(Hours) + TimeUnit.MINUTES.toSeconds(Mins) + Sec;
                                startSeconds1 = startSeconds1 * 1000;
                                long difference_to_end = endDate.getTime() - startDate.getTime();
                                Hours = difference_to_end / (1000 * 60 * 60);
                                Mins = (difference_to_end / (1000 * 60)) % 60;
                                Sec = (difference_to_end / (1000)) % 60;
                                endSeconds1 = LogFormatter.b(TimeUnit.HOURS.toSeconds(Hours), TimeUnit.MINUTES.toSeconds(Mins), Sec, 1000L);
                                if (endSeconds1 < 0) {
                                    // the program ends after midnight: measure its length across the day boundary
                                    Date dayEnd = timeParser.parse("24:00");
                                    Date dayStart = timeParser.parse("00:00");
                                    long untilMidnight = dayEnd.getTime() - startDate.getTime();
                                    endSeconds1 = endDate.getTime() - dayStart.getTime() + untilMidnight;
                                }
                            }






                            try {
                                progressDuration = endSeconds1;
                                int progress = timeUtils.progressPercent(startSeconds1, endSeconds1);
                                progressBar.setProgress(progress);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }



                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(!destroyed) {
                new Handler().postDelayed(this, 8000);
            }
        }
    };



    public static void search(ExoMobileChannelsActivity activity, String searchString ) {
        activity.searchChannels(searchString);
    }
    public void showFullscreen() {
        DisplayMetrics metrics  = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = null;

        params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;

        surfaceView.setLayoutParams(params);

        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        catList.setFocusable(false);
        chanList.setFocusable(false);
        fullscreen = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastControlTouch = SystemClock.uptimeMillis();
        }else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoRunnable, 1000);
            lastControlTouch = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }


        hideSystemUi();
    }
    public void showLockDialog(final Category categoryName) {
        try {
            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View alertLayout = inflater.inflate(R.layout.lock_dialog, null);
            final EditText lock_edittext = (EditText) alertLayout.findViewById(R.id.lock_et);
            Button lockOk = (Button) alertLayout.findViewById(R.id.lock_ok_button);
            Button lockCancel = (Button) alertLayout.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(alertLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lockOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View position) {
                    if (lock_edittext.getText().toString().equals("") || lock_edittext.getText().toString().isEmpty()) {
                        Toast.makeText(ExoMobileChannelsActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (lock_edittext.getText().toString().equals(AppConfig2.pinCode)) {
                        channelList.addAll(categoryName.channels);
                        channelAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(ExoMobileChannelsActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            lockCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View position) {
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

    public final void recordHistory(String channelName) {
        try {

            if (historyDb != null && !historyDb.getLiveChHistory().contains(AppConfig2.serverUser + channelName)) {
                historyDb.addLiveChHistory(AppConfig2.serverUser + channelName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(c.d.a.a.j1.f_2.l(newBase));
    }

    public void showNormal() {
        if (!skipReselect) {
            try {
                if (selectedIndex < channelList.size()) {
                    chanList.setSelection(selectedIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        skipReselect = false;

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = null;
        if (metrics.densityDpi == 480) {
            ViewGroup.LayoutParams params3 = null;
            params3 = chanList.getLayoutParams();
            int dpAsPixels = (int) (200 * metrics.density);
            params3.width = dpAsPixels;
            chanList.setLayoutParams(params3);
            params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            dpAsPixels = (int) (200 * metrics.density);
            params.width = dpAsPixels;
            dpAsPixels = (int) (106 * metrics.density);
            params.height = dpAsPixels;
            dpAsPixels = (int) (395 * metrics.density);
            params.leftMargin = dpAsPixels;
            dpAsPixels = (int) (50 * metrics.density);
            params.topMargin = dpAsPixels;
            surfaceView.setLayoutParams(params);
            params = null;
            params = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            dpAsPixels = (int) (200 * metrics.density);
            params.width = dpAsPixels;
            dpAsPixels = (int) (395 * metrics.density);
            params.leftMargin = dpAsPixels;
            viewingChannelText.setLayoutParams(params);
        } else if (metrics.densityDpi==560) {
            ViewGroup.LayoutParams params3 = null;
            params3 = catList.getLayoutParams();
            int dpAsPixels = (int) (190 * metrics.density);
            params3.width = dpAsPixels;
            catList.setLayoutParams(params3);
            params = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
            dpAsPixels = (int) (275 * metrics.density);
            params.width = dpAsPixels;
            dpAsPixels = (int) (215 * metrics.density);
            params.leftMargin = dpAsPixels;
            chanList.setLayoutParams(params);
            params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            dpAsPixels = (int) (270 * metrics.density);
            params.width = dpAsPixels;
            dpAsPixels = (int) (136 * metrics.density);
            params.height = dpAsPixels;
            dpAsPixels = (int) (500 * metrics.density);
            params.leftMargin = dpAsPixels;
            dpAsPixels =  (int) (50 * metrics.density);
            params.topMargin = dpAsPixels;
            surfaceView.setLayoutParams(params);
            params = null;
            params = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            dpAsPixels = (int) (270 * metrics.density);
            params.width = dpAsPixels;
            dpAsPixels = (int) (500 * metrics.density);
            params.leftMargin = dpAsPixels;
            dpAsPixels = (int) (190 * metrics.density);
            params.topMargin = dpAsPixels;
            viewingChannelText.setLayoutParams(params);
        }else {


            params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            int dpAsPixels = (int) (230 * metrics.density);
            params.width = dpAsPixels;
            dpAsPixels = (int) (116 * metrics.density);
            params.height = dpAsPixels;
            dpAsPixels = (int) (430 * metrics.density);
            params.leftMargin = dpAsPixels;
            dpAsPixels =  (int) (50 * metrics.density);
            params.topMargin = dpAsPixels;

            channelInfoLayout.setVisibility(View.GONE);
            surfaceView.setLayoutParams(params);
        }

        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        catList.setFocusable(true);
        chanList.setFocusable(true);
        fullscreen = false;
        chanList.requestFocus();

        if (nextButton != null && (prevButton != null && backArrowLayout != null)) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }

        hideSystemUi();
    }


    public void hideSystemUi() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }
    public void channelUp() {

        try {
            Channel chosenChnl = currentChannel;
            if (selectedIndex + 1 < channelList.size()) {
                selectedIndex++;
                chosenChnl = channelList.get(selectedIndex);
            }
            playChannel(chosenChnl);
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastControlTouch = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastControlTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    public void channelDown() {

        try {
            Channel chosenChnl = currentChannel;
            if (selectedIndex - 1 >= 0) {
                selectedIndex--;
                chosenChnl = channelList.get(selectedIndex);
            }
            playChannel(chosenChnl);
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastControlTouch = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastControlTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final synchronized void loadShortEpg(String url, Channel channel) {
        try {
            epgCalendar = Calendar.getInstance();
            calendar = Calendar.getInstance();
            todayDate = dateFormat.format(calendar.getTime());
            timeFormat.format(calendar.getTime());
            if (requestQueue == null) {
                requestQueue = d.a.a.a.a.d(this);
            }
            currentProgramTitle = null;
            currentProgramTime = null;
            nextProgramTitle = null;
            nextProgramTime = null;
            epgTitle = "";
            o getEpgRequest = new m(0, url, new c.b.b.q.b() {
                @Override
                public void a(Object result) {
                    String response = (String) result;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            JSONObject object = new JSONObject(response);

                            JSONArray listings = object.getJSONArray("epg_listings");
                            epgPrograms.clear();
                            for (int i = 0; i < listings.length(); i++) {
                                JSONObject programObject = listings.getJSONObject(i);

                                Program program;
                                program = Program.parseProgramZoned(programObject, sourceZone, localZone, epgCalendar, hourMinuteFormatter, todayDate, dateFormatter);

                                if (program != null) {
                                    if (i <= 1) {
                                        epgPrograms.add(program);
                                        if (i == 0) {
                                            currentProgramTitle = program.title;
                                            currentProgramTime = program.startTime + " - " + program.endTime;
                                            updateProgress(program);
                                        }

                                        if (i == 1) {
                                            nextProgramTitle = program.title;
                                            nextProgramTime = program.startTime + " - " + program.endTime;
                                        }
                                    } else {
                                        break;
                                    }
                                }

                            }
                            shortEpgAdapter.notifyDataSetChanged();
                            shortEpgList.invalidate();
                            if (channelFullProgram != null && (currentProgramDateTime != null && currentProgramTitle != null && currentProgramTime != null)) {
                                channelFullProgram.setText(currentProgramTitle);
                                currentProgramDateTime.setText(currentProgramTime);
                                epgTitle = currentProgramTitle;
                            } else {
                                epgTitle = currentProgramTitle;
                                channelFullProgram.setText("");
                                currentProgramDateTime.setText("");
                                if (progressBar != null) {
                                    progressBar.setProgress(0);
                                }
                            }

                            if (channelNextFullProgram != null && (nextProgramDateTime != null && nextProgramTitle != null && nextProgramTime != null)) {
                                channelNextFullProgram.setText(nextProgramTitle);
                                nextProgramDateTime.setText(nextProgramTime);
                            } else {
                                channelNextFullProgram.setText("");
                                nextProgramDateTime.setText("");
                            }
                            try {
                                if (channel != null && channelAdapter != null) {
                                    channel.epgChannelId = epgTitle;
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
            }, new c.b.b.q.a() {
                @Override
                public void a(c.b.b.u error) {
                    error.printStackTrace();
                }
            });
            getEpgRequest.s = new c.b.b.f_2(4000, 0, 1.0f);
            getEpgRequest.n = false;
            requestQueue.a(getEpgRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void updateProgress(Program program) {
        if (program != null) {

            Calendar cal = Calendar.getInstance();
            startTimeText = String.valueOf(program.startTime);
            nowTimeText = timeParser.format(cal.getTime());
            endTimeText = String.valueOf(program.endTime);

            Date startDate,nowDate,endDate;
            try {
                startDate = timeParser.parse(startTimeText);
                nowDate = timeParser.parse(nowTimeText);
                endDate = timeParser.parse(endTimeText);

                long difference, Hours,Mins,Sec;
                long startSeconds1,endSeconds1;

                if ((startTimeText.contains("PM") || startTimeText.contains("pm"))&& (nowTimeText.contains("AM") || nowTimeText.contains("am"))){
                    difference = startDate.getTime() - nowDate.getTime();
                    Hours = difference / (1000 * 60 * 60);
                    Mins = (difference / (1000 * 60)) % 60;
                    Sec = (difference / (1000)) % 60;
                    String diff = Hours + ":" + Mins + ":" + Sec;
                    startSeconds1 = LogFormatter.a(TimeUnit.HOURS.toSeconds(Hours), TimeUnit.MINUTES.toSeconds(Mins), Sec, 86400L);
                    startSeconds1 = startSeconds1 * 1000;
                    long difference_to_end = endDate.getTime() - startDate.getTime();
                    Hours = difference_to_end / (1000 * 60 * 60);
                    Mins = (difference_to_end / (1000 * 60)) % 60;
                    Sec = (difference_to_end / (1000)) % 60;
                    endSeconds1 = LogFormatter.a(TimeUnit.HOURS.toSeconds(Hours), TimeUnit.MINUTES.toSeconds(Mins), Sec, 86400L, 1000L);

                }else {
                    difference = nowDate.getTime() - startDate.getTime();
                    Hours = difference / (1000 * 60 * 60);
                    Mins = (difference / (1000 * 60)) % 60;
                    Sec = (difference / (1000)) % 60;
                    String diff = Hours + ":" + Mins + ":" + Sec;
                    startSeconds1 = TimeUnit.HOURS.toSeconds(Hours) + TimeUnit.MINUTES.toSeconds(Mins) + Sec;
                    startSeconds1 = startSeconds1 * 1000;
                    long difference_to_end = endDate.getTime() - startDate.getTime();
                    Hours = difference_to_end / (1000 * 60 * 60);
                    Mins = (difference_to_end / (1000 * 60)) % 60;
                    Sec = (difference_to_end / (1000)) % 60;
                    endSeconds1 = LogFormatter.b(TimeUnit.HOURS.toSeconds(Hours), TimeUnit.MINUTES.toSeconds(Mins), Sec, 1000L);
                    if (endSeconds1 < 0) {
                        // the program ends after midnight: measure its length across the day boundary
                        Date dayEnd = timeParser.parse("24:00");
                        Date dayStart = timeParser.parse("00:00");
                        long untilMidnight = dayEnd.getTime() - startDate.getTime();
                        endSeconds1 = endDate.getTime() - dayStart.getTime() + untilMidnight;
                    }
                }






                try {
                    int progress = timeUtils.progressPercent(startSeconds1, endSeconds1);
                    progressBar.setProgress(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }



            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }

    }

    public void playChannel(Channel chosenChannel) {
        if (chosenChannel != null) {
            if(progressBar!=null) {
                progressBar.setProgress(0);
            }
            handler.removeCallbacks(restartRunnable);
            String streamId = chosenChannel.streamId;
            String url = AppConfig2.serverUser + "/" + portalKey + "/" + deviceId + "/" + streamId;
            playUrl(url);
            Log.d("Bala", "ijkVideoView Actually Starts ");
            currentChannel = chosenChannel;

            try {
                if(Build.VERSION.SDK_INT >= 26){
                    if (playingSampleImage.getVisibility() == View.VISIBLE) {
                        lastLogoTime = SystemClock.uptimeMillis();
                    } else {
                        epgLoaded = false;
                        new Handler().postDelayed(epgPollRunnable, 100);
                        lastLogoTime = SystemClock.uptimeMillis();
                        playingSampleImage.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }



            try {
                recordHistory(chosenChannel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            channelFullName.setText(chosenChannel.number + ". " + chosenChannel.name);
            try {
                c.c.a.j_2 cover;
                if (!chosenChannel.streamIcon.isEmpty()) {
                    cover = c.c.a.c_2.a(this).a(chosenChannel.streamIcon).b(R.drawable.placefinal2).a(R.drawable.placefinal2);
                } else {
                    cover = c.c.a.c_2.a((this)).a(R.drawable.placefinal2);
                }

                cover.a(channelFullLogo);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (startFullscreen) {
                showFullscreen();
            }
        }
        startFullscreen = false;
    }
    public void showSearchDialog() {
        try {

            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View alertLayout = inflater.inflate(R.layout.live_mobile_search_dialog, null);
            final EditText search_edittext = (EditText) alertLayout.findViewById(R.id.search_et);
            Button searchOk = (Button) alertLayout.findViewById(R.id.search_ok_button);
            Button searchCancel = (Button) alertLayout.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(alertLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            searchOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View position) {
                    if (search_edittext != null && (LogFormatter.a(search_edittext))) {
                        Toast.makeText(ExoMobileChannelsActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();

                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        search(ExoMobileChannelsActivity.this, search_edittext.getText().toString());
                    }
                }
            });
            searchCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View position) {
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


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ExoMobileChannelsAct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 12219) {
            playerActive = true;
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
            channelUp();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            channelDown();
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                }else {
                    showNormal();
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
            playerActive = false;
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        playerActive = true;
    }

}
