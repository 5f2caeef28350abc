/*
 * Plays live channels in a LibVLC player drawn on a SurfaceView, with a category list, a channel
 * list, favourites, recents, search and a PIN-guarded category. onCreate wires the views and list
 * listeners, loads the first section of MediaLists.favoriteEntries and starts its first channel.
 * playChannel routes each channel switch through playUrl, which uses releasePlayer to tear down
 * the previous LibVLC and MediaPlayer pair before building a new one. The surface switches between
 * a small preview and a full-window mode through showControls and exitFullScreen, and the
 * fullScreen flag decides what taps, list clicks, Back and D-pad keys do. Self-rescheduling
 * runnables compare stored timestamps to hide the playing-sample image, the info panel and the
 * arrows, and refresh the programme progress bar every 8 seconds until onDestroy.
 */
package com.dalvaria.bobplayerdk.M3uTv;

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
import android.view.SurfaceHolder;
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

import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.TimeFormatter;
import app.adapters.ChannelLogoAdapter;
import app.adapters.ChannelNameAdapter;
import app.adapters.ShortEpgMobileAdapter;
import app.model.ChannelSection;
import app.model.ListItem;
import app.model.Program;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;

import app.util.LocaleHelper;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

public class M3uClassicVlcMobileActivity extends Activity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener{
    /**
     * Watch history store. Entries are keys made of AppConfig2.serverUser followed by a channel
     * title: addToRecents writes them, and the recents category and the remove dialog read them
     * back.
     */
    public HistoryDb recentsStore;

    /**
     * Read from a boolean resource in onCreate. When true, the window hides its action bar, and
     * updateHomeState hides the system UI on every switch between preview and fullscreen.
     */
    public boolean isTablet;

    /**
     * Shared patterns. The constructor builds timeFormatter from timeFormatPattern, so a later
     * change to this static field only reaches formatters created after that change.
     */
    public static String dateFormatPattern="yyyy-MM-dd";
    public static String timeFormatPattern="HH:mm";

    static {
        new LinkedList<>();
    }

    public ImageView channelLogo;

    /**
     * Info panel with channel name, logo and resolution. showControls shows it, while
     * hideControlsRunnable, the Back key or the else branch of exitFullScreen hide it.
     */
    public View channelInfoLayout;
    public ListView catList;
    public ListView chanList;

    public TextView channelFullName;
    public TextView resolutionText;

    /**
     * Set only in onDestroy. epgUpdateRunnable checks it after each tick and stops re-posting
     * itself once it is true.
     */
    public boolean activityDestroyed;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    /**
     * Created once in the constructor and attached to every new MediaPlayer in playUrl, so it
     * outlives each player it listens to.
     */
    public MediaPlayer.EventListener eventListener;
    /**
     * Both are null while no stream is set up. releasePlayer nulls them together and tests only
     * libVlc, so the two must always be assigned and cleared as a pair.
     */
    public MediaPlayer mediaPlayer = null;
    public LibVLC libVlc;

    /**
     * Display size in pixels, set in onCreate. Sizes close to common panel sizes are snapped to
     * them, for example a height of 1200 becomes 1080.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Turns an elapsed time and a duration, both in milliseconds, into the 0 to 100 value shown by
     * progressBar.
     */
    public TimeFormatter progressCalculator;

    public ListView shortEpgList;
    public ShortEpgMobileAdapter shortEpgAdapter;

    /**
     * Programme list. The same Vector is handed to shortEpgAdapter in onCreate, and
     * epgUpdateRunnable treats element 0 as the programme on air now.
     */
    public Vector<Program> epgList;

    /**
     * Source and device time zones. They are set only on API 26 and above, in onCreate.
     */
    public ZoneId sourceZone;
    public ZoneId localZone;

    /**
     * Polls every 100 ms and hides playingSampleImage once more than 500 ms have passed since
     * lastSampleTime.
     */
    public Runnable hideSampleRunnable;

    public Handler handler;

    /**
     * Visible video size last reported by onNewVideoLayout. Zero until the first report.
     */
    public int videoWidth;
    public int videoHeight;

    // window size handed to the video output
    public int windowWidth;
    /**
     * Both values are passed to IVLCVout.setWindowSize each time playUrl builds a player.
     */
    public int windowHeight;

    /**
     * Read by playChannel, which calls showControls after starting when it is true, and then reset
     * to false on every call.
     */
    public boolean pendingFullScreen;

    /**
     * The list backed by channelAdapter. Its indices match chanList positions and currentIndex, so
     * any change must be followed by notifyDataSetChanged.
     */
    public Vector<ListItem> displayedChannels;
    /**
     * Unfiltered copy of the current category. filterChannels rebuilds displayedChannels from it,
     * so a search never narrows what a later search can find.
     */
    public Vector<ListItem> allChannels;

    public ChannelLogoAdapter channelAdapter;

    /**
     * Replays currentChannel. playChannel removes any pending post of it before starting a stream,
     * so a stale restart cannot replace a new channel.
     */
    public Runnable restartRunnable;

    /**
     * Channel last passed to playChannel. Its itemsByName map is also used to turn stored
     * favourite and history titles back into items.
     */
    public ListItem currentChannel;

    /**
     * Channel under the list selection. It is set by D-pad selection and to the first item after a
     * category change.
     */
    public ListItem focusedChannel;
    /**
     * Static, so one favourites store is created per process and shared by every instance of this
     * activity.
     */
    public static FavouritesDb favouritesStore;

    /**
     * Position in displayedChannels of the playing channel, -1 before anything plays. nextChannel
     * and previousChannel keep it inside the list bounds, and playChannel shows it plus one as the
     * channel number.
     */
    public int currentIndex;
    /**
     * True while the favourite or recent dialog is open. Channel clicks are ignored while it is
     * set.
     */
    public boolean dialogShowing;
    public ImageButton searchButton;
    /**
     * Which category is listed. The long-press dialog checks recentsMode first, then
     * favouritesMode, to choose between add and remove.
     */
    public boolean favouritesMode;
    public boolean recentsMode;

    public boolean categorySelected;
    public String selectedChannelName;
    /**
     * Set when hideControlsRunnable hides the info panel, which stops that runnable from
     * re-posting itself. The code that shows the panel clears it.
     */
    public boolean controlsHidden;
    /**
     * When true, the next exitFullScreen skips restoring the list selection. exitFullScreen resets
     * it to false every time.
     */
    public boolean ignoreSelection;
    public Runnable hideControlsRunnable;
    public TextView viewingChannelText;
    public ListItem selectedChannel;


    //linear layout in fullscreen...
    public ImageView nextButton;
    /**
     * Fullscreen arrows and back arrow. A touch on the surface fades them in, and hideNavRunnable
     * fades them out 5 seconds after the last touch or arrow press.
     */
    public ImageView prevButton;
    public LinearLayout backArrowLayout;
    public ImageView backArrowImage;

    public TextClock textClock;
    public Animation fadeOutAnimation;
    public Animation fadeInAnimation;
    /**
     * Set to null by the constructor and created in onCreate. It schedules hideNavRunnable, so
     * touch and arrow handlers rely on onCreate having finished.
     */
    public Handler controlsHandler;
    public Runnable hideNavRunnable;


    /**
     * Texts from the latest progress tick: start and end of the first programme and the current
     * time, all in timeFormatter's format.
     */
    public String currentTimeText;
    public String epgEndText;
    public String epgStartText;
    /**
     * Length in milliseconds of the current programme, as computed by the latest progress tick.
     */
    public long epgDuration;

    public Runnable epgUpdateRunnable;
    public SeekBar progressBar;
    /**
     * Parses the "HH:mm" programme times into Date values on one fixed day, so differences between
     * them are gaps in time of day.
     */
    public SimpleDateFormat timeFormatter;
    public RelativeLayout topLayout2;

    public ImageView playingSampleImage;
    /**
     * Uptime of the last channel start while the sample image was showing. hideSampleRunnable
     * measures its 500 ms from here.
     */
    public long lastSampleTime;
    public boolean sampleHidden;
    /**
     * Uptime of the last action that showed or refreshed the info panel. hideControlsRunnable
     * measures its 5 seconds from here.
     */
    public long lastTouchTime;


    /**
     * True after showControls and false after exitFullScreen. Taps, list clicks, the Back key and
     * the D-pad all branch on it.
     */
    public boolean fullScreen;

    /**
     * Starts a channel and updates the info panel. Each UI step after playUrl has its own try, so
     * a failing logo or history write never stops playback. A null channel only clears
     * pendingFullScreen.
     */
    public void playChannel(ListItem channel) {
        int channelNumber;

        if(channel!=null){
            if(progressBar!=null){
                progressBar.setProgress(0);
            }
            // The caller must set currentIndex first. For example, currentIndex 4 and title "News"
            // show "5. News".
            channelNumber = currentIndex + 1;
            handler.removeCallbacks(restartRunnable);
            // playUrl tears down the previous player itself. currentChannel is assigned only
            // afterwards, so it still names the old channel during that call.
            playUrl(channel.details);
            Log.d("PlayerDebug", "ijkVideoView Actually Starts ");
            currentChannel = channel;
            try{
                // If the image is already visible, only the timestamp moves, so the poll that is
                // already running keeps it up for another 500 ms. Otherwise a new 100 ms poll
                // starts, so only one poll runs at a time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    if (playingSampleImage.getVisibility() == View.VISIBLE) {
                        lastSampleTime = SystemClock.uptimeMillis();
                    } else {
                        sampleHidden = false;
                        new Handler().postDelayed(hideSampleRunnable, 100);
                        lastSampleTime = SystemClock.uptimeMillis();
                        playingSampleImage.setVisibility(View.VISIBLE);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                // Adds the title to the history store, which keeps each server-prefixed title
                // once.
                addToRecents(channel.title);
            }catch (Exception e){
                e.printStackTrace();
            }

            channelFullName.setText(channelNumber + ". " +
                    channel.title);

            try{
                RequestBuilder url;
                // An empty icon URL loads the placeholder directly, while a real URL shows the
                // placeholder during loading and after an error. A null URL throws here and is
                // caught, so only the logo is skipped.
                if(channel.iconUrl.isEmpty()){
                    url = Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2));
                }else{
                    url = (RequestBuilder) ((RequestBuilder) Glide.with(this).load(channel.iconUrl).placeholder(R.drawable.placefinal2)).error(R.drawable.placefinal2);
                }
                url.into(channelLogo);
            }catch (Exception e){
                e.printStackTrace();
            }
            if (pendingFullScreen) {
                showControls();
            }

        }


        // Cleared even when the channel is null, so a pending fullscreen request lasts for at most
        // one playChannel call.
        pendingFullScreen = false;



    }


    /**
     * Maps LibVLC player events to the UI: the resolution label on Playing, a full player teardown
     * at the end of the stream, and a toast on error. The activity is reached through a weak
     * reference.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener {
        public WeakReference<M3uClassicVlcMobileActivity> ref;

        public PlayerEventListener(M3uClassicVlcMobileActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            M3uClassicVlcMobileActivity activity = ref.get();

            switch (event.type) {
                case MediaPlayer.Event.Playing:
                    try{
                        // The label is read from the current video track when playback starts. A
                        // null track gives an empty label, and onNewVideoLayout may later
                        // overwrite the text.
                        Media.VideoTrack track=mediaPlayer.getCurrentVideoTrack();
                        String res;
                        if(track!=null) {
                            int w=track.width;
                            int h=track.height;
                            Log.d("VlcMobileLivePlay", "ssf: sdfa"+track.width);
                            res=w+" x "+h;
                        }else{
                            res="";
                        }
                        resolutionText.setText(res);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;

                // Releases the whole LibVLC instance. onResume, or choosing a channel again,
                // builds a fresh one, because both go through playChannel when mediaPlayer is
                // null.
                case MediaPlayer.Event.EndReached:
                    stopVlc(activity);
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Toast.makeText(activity, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;

            }

        }
    }

    /**
     * Static entry point for the event listener to release this activity's player.
     */
    public static void stopVlc(M3uClassicVlcMobileActivity activity) {
        activity.releasePlayer();
    }

    /**
     * Static entry point used by the search dialog to filter the channel list.
     */
    public static void searchChannels(M3uClassicVlcMobileActivity activity, String text) {
        activity.filterChannels(text);
    }

    /**
     * Builds the UI, the stores and the list listeners, then starts the first channel of section
     * 0. Most of the work sits in one try, so an exception there skips all later wiring in that
     * block, including listeners. The search button is wired outside that try.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m3u_classic_vlc_mobile);
        // Loads a drawable as the top layout background through a CustomTarget. The layout shows a
        // solid colour while the image loads or if the load fails, and the catch block applies the
        // same colour.
        try{
            topLayout2 = (RelativeLayout) findViewById(R.id.top_relative_layout);
            CustomTarget target = new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable drawable = (Drawable) resource;
                    topLayout2.setBackground(drawable);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    topLayout2.setBackgroundColor(ContextCompat.getColor(M3uClassicVlcMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    topLayout2.setBackgroundColor(ContextCompat.getColor(M3uClassicVlcMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable drawable) {

                }
            };
            Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).into(target);
        }catch (Exception e1){
            topLayout2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e1.printStackTrace();
        }

        // Tablets also set a system UI visibility flag, hide the action bar and apply
        // updateHomeState. Every device keeps the screen on and uses fullscreen window flags.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        if(isTablet){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            updateHomeState();

        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        progressCalculator=new TimeFormatter();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("VlcMobileLivePlay", "metrics density: "+displayMetrics.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Snaps the height, for example 700 becomes 720 and 1200 becomes 1080. Values outside both
        // ranges are kept as reported.
        screenHeight =wm.getDefaultDisplay().getHeight();
        Log.d("VlcMobileLivePlay", "Height: "+ screenHeight);
        if(screenHeight >1000 && screenHeight <1400){
            screenHeight =1080;
        }else if(screenHeight >650 && screenHeight <800){
            screenHeight =720;
        }

        screenWidth =wm.getDefaultDisplay().getWidth();
        Log.d("VlcMobileLivePlay", "Width: "+ screenWidth);
        // Same snapping for the width, for example 1900 becomes 1920 and 1300 becomes 1280.
        if(screenWidth >1850 && screenWidth <2000){
            screenWidth =1920;
        }else if(screenWidth >1200 && screenWidth <1350){
            screenWidth =1280;
        }

        shortEpgList=(ListView) findViewById(R.id.short_epg);
        // The adapter receives the epgList Vector itself, so items added to epgList later appear
        // once the adapter is notified.
        shortEpgAdapter=new ShortEpgMobileAdapter(epgList,this);
        shortEpgList.setAdapter(shortEpgAdapter);

        playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);

        progressBar = (SeekBar) findViewById(R.id.progressBar2);
        progressBar.setProgress(0);
        // The bar runs from 0 to 100 because epgUpdateRunnable sets a percentage.
        progressBar.setMax(100);

        TextView channel_full_program=(TextView) findViewById(R.id.channel_full_program);
        TextView current_program_date_time=(TextView) findViewById(R.id.current_program_date_time);
        TextView next_channel_full_program=(TextView) findViewById(R.id.channel_next_full_program);
        TextView next_program_date_time=(TextView) findViewById(R.id.next_program_date_time);

        viewingChannelText=(TextView) findViewById(R.id.viewing_channel_text);
        channelInfoLayout=findViewById(R.id.channel_info_layout);
        channelLogo=(ImageView) findViewById(R.id.channel_full_logo);
        channelFullName=(TextView) findViewById(R.id.channel_full_name);

        // On API 26 and above, ZoneId.of throws if AppConfig2.timeZone is not a valid zone ID.
        // This block sits outside the try below, so that exception is not caught in this method.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            SimpleDateFormat dateFormat=new SimpleDateFormat(dateFormatPattern);
            SimpleDateFormat timeFormat=new SimpleDateFormat(timeFormatPattern);
            sourceZone=ZoneId.of(AppConfig2.timeZone);
            localZone=ZoneId.of(TimeZone.getDefault().getID());
            DateTimeFormatter timeUIFormat=DateTimeFormatter.ofPattern(timeFormatPattern);
            DateTimeFormatter dateUIFormat=DateTimeFormatter.ofPattern(dateFormatPattern);
            Log.d("VlcMobileLivePlay", "onCreate: "+AppConfig2.timeZone+" "+sourceZone+" "+localZone);
        }

        try{
            ignoreSelection =false;
            String host = AppConfig2.portalKey;
            String serial = AppConfig2.deviceId;
            favouritesMode = false;
            // Created only when the static field is still empty, so the store survives across
            // instances of this activity.
            if(favouritesStore==null){
                favouritesStore = new FavouritesDb(this);
            }
            recentsStore=new HistoryDb(this);
            surfaceView = (SurfaceView) findViewById(R.id.surface);
            surfaceHolder = surfaceView.getHolder();
            // The surface starts out unfocusable so D-pad focus stays on the lists. showControls
            // makes it focusable and exitFullScreen reverses that.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!fullScreen) {
                        showControls();
                    }else{
                        exitFullScreen();
                    }
                }
            });
            catList=(ListView) findViewById(R.id.cat_list);
            chanList=(ListView) findViewById(R.id.chan_list);
            resolutionText=(TextView) findViewById(R.id.channel_resolution);
            // Category rows: position 0 is favourites, position 1 is recents, and position n from
            // 2 on maps to MediaLists.favoriteEntries.get(n - 2), as the click handler below does.
            catList.setAdapter(new ChannelNameAdapter(this, MediaLists.getFavoriteNames()));
            // Position 2 is the first real section, the same one loaded into the channel list just
            // below.
            catList.setSelection(2);

            // Both lists start as copies of section 0. If favoriteEntries is empty, get(0) throws
            // and the outer catch skips the rest of this block.
            displayedChannels.clear();
            allChannels.clear();
            ChannelSection currCategory = MediaLists.favoriteEntries.get(0);
            displayedChannels.addAll(currCategory.items);
            allChannels.addAll(currCategory.items);
            channelAdapter = new ChannelLogoAdapter(this,R.layout.text_item49,displayedChannels);
            channelAdapter.notifyDataSetChanged();
            chanList.setAdapter(channelAdapter);

            chanList.requestFocus();
            chanList.setSelection(0);
            // currentIndex is set before playChannel so the first channel is numbered "1.".
            if(currCategory.items!=null && !currCategory.items.isEmpty()) {
                currentIndex = 0;
                playChannel(currCategory.items.get(0));
            }

            // Ignored in fullscreen. Otherwise it clears both lists and refills them from
            // favourites, recents or the chosen section.
            catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        if(fullScreen){
                            return;
                        }
                        categorySelected = true;
                        ChannelSection currCategory;
                        displayedChannels.clear();
                        allChannels.clear();
                        if(position==0){
                            favouritesMode=true;
                            recentsMode=false;
                            // Stored keys start with the server user prefix. Only keys with this
                            // server's prefix whose remaining title resolves through itemsByName
                            // are listed. For example, with prefix "u1", the key "u1News" looks up
                            // "News".
                            for(String str : favouritesStore.getFavourites()){

                                try {
                                    if(str.startsWith(AppConfig2.serverUser)
                                            && currentChannel.itemsByName.get(str.substring(AppConfig2.serverUser.length()))!=null) {
                                        displayedChannels.add(currentChannel.itemsByName.get(str.substring(AppConfig2.serverUser.length())));
                                        allChannels.add(currentChannel.itemsByName.get(str.substring(AppConfig2.serverUser.length())));

                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        }else if(position == 1){
                            favouritesMode=false;
                            recentsMode=true;
                            Vector<String> historyList = recentsStore.getLiveChHistory();
                            // Walks the history from its last entry to its first, so the list
                            // shows it in the reverse of the store's order.
                            for( int index = historyList.size()-1 ; index >= 0 ; index--){
                                String str = historyList.get(index);
                                if(str.startsWith(AppConfig2.serverUser)
                                        && currentChannel.itemsByName.get(str.substring(AppConfig2.serverUser.length()))!=null) {
                                    displayedChannels.add(currentChannel.itemsByName.get(str.substring(AppConfig2.serverUser.length())));
                                    allChannels.add(currentChannel.itemsByName.get(str.substring(AppConfig2.serverUser.length())));

                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        }else {
                            favouritesMode = false;
                            recentsMode=false;
                            currCategory = MediaLists.favoriteEntries.get(position - 2);
                            // Names containing "adult" in any letter case need the PIN. The lists
                            // stay empty here, and showPinDialog fills them only after a correct
                            // PIN.
                            if((currCategory.name.toLowerCase().contains("adults")) || (currCategory.name.toLowerCase().contains("adult"))){
                                showPinDialog(currCategory);
                            }else{
                                displayedChannels.addAll(currCategory.items);
                                allChannels.addAll(currCategory.items);
                                channelAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            }
                        }
                        // Points focusedChannel at the first listed item. For a PIN section the
                        // lists are still empty at this point, so the old value stays.
                        try{
                            if(!displayedChannels.isEmpty()){
                                focusedChannel = displayedChannels.get(0);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            // In fullscreen a click only returns to the preview. While a dialog is open it is
            // ignored. A click on the channel already loaded shows controls if it is playing or
            // resumes it otherwise. Any other channel is started.
            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        if(fullScreen) {
                            exitFullScreen();
                            return;
                        }
                        if(dialogShowing){
                            return;
                        }

                        ListItem press = displayedChannels.get(position);
                        // Updated before playing, so the number shown and later next or previous
                        // steps use the clicked position.
                        currentIndex = position;
                        if (press != null && currentChannel != null
                                && currentChannel.title.equalsIgnoreCase(press.title)
                                && mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                showControls();
                            } else {
                                mediaPlayer.play();
                            }
                            return;
                        }

                        Log.d("PlayerDebug", "ijkVideoView Starts ");
                        ListItem channel = displayedChannels.get(position);
                        playChannel(channel);

                    }catch (Exception e){
                        e.printStackTrace();
                    }


                }
            });
            // D-pad selection only updates the preview caption and focusedChannel. It does not
            // start playback.
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        Log.d("VlcMobileLivePlay", "onItemSelected: called...");
                        selectedChannel=displayedChannels.get(position);
                        focusedChannel = selectedChannel;
                        viewingChannelText.setText(selectedChannel.title);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });



            // Long press opens a confirm dialog whose action depends on the mode: remove from
            // history in recents, add to favourites in a normal category, or remove from
            // favourites in favourites.
            chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("PlayerDebug", "long click pressed");
                    // Set before the dialog opens, so channel clicks are ignored until one of its
                    // buttons clears it.
                    dialogShowing = true;
                    ListItem selectedItem = displayedChannels.get(position);
                    if (selectedItem != null) {
                        selectedChannelName = selectedItem.title;
                        final Dialog favConfirmDialog = new Dialog(M3uClassicVlcMobileActivity.this);

                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.app_fav_dialog, null);

                        favConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        favConfirmDialog.setContentView(dialogLayout);

                        try {
                            favConfirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView favText = (TextView) dialogLayout.findViewById(R.id.fav_text);
                        Button okayButton = (Button) dialogLayout.findViewById(R.id.dialog_okay);
                        Button cancelButton = (Button) dialogLayout.findViewById(R.id.dialog_cancel);

                        if(recentsMode) {
                            okayButton.setText(getResources().getString(R.string.remove));
                            favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels)+selectedChannelName
                                    +getResources().getString(R.string.from_recents));

                            // Not cancelable, so only the two buttons can close it, and both clear
                            // dialogShowing.
                            favConfirmDialog.setCancelable(false);

                            okayButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    try {
                                        // Removes the prefixed key, then rebuilds the list from
                                        // the store in the same reverse order the recents category
                                        // uses.
                                        recentsStore.removeLiveChHistory(AppConfig2.serverUser+selectedChannelName);
                                        displayedChannels.clear();
                                        allChannels.clear();
                                        Vector<String> historyList = recentsStore.getLiveChHistory();
                                        for( int index = historyList.size()-1 ; index >= 0 ; index--){
                                            String str = historyList.get(index);
                                            if(str.startsWith(AppConfig2.serverUser)
                                                    && currentChannel.itemsByName.get(str.substring(AppConfig2.serverUser.length()))!=null) {
                                                displayedChannels.add(currentChannel.itemsByName.get(str.substring(AppConfig2.serverUser.length())));
                                                allChannels.add(currentChannel.itemsByName.get(str.substring(AppConfig2.serverUser.length())));

                                            }
                                        }
                                        channelAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        chanList.setSelection(0);
                                        dialogShowing = false;
                                        if (favConfirmDialog.isShowing()) {
                                            favConfirmDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        dialogShowing = false;
                                        if (favConfirmDialog.isShowing()) {
                                            favConfirmDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            favConfirmDialog.show();

                        } else if (!favouritesMode) {
                            okayButton.setText(getResources().getString(R.string.add));
                            favText.setText(getResources().getString(R.string.do_you_want_to_add_channel)+selectedChannelName
                                    +getResources().getString(R.string.to_favourite));

                            favConfirmDialog.setCancelable(false);

                            okayButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    try {
                                        // The prefixed key is added only if it is not stored yet,
                                        // so a repeated add just shows a toast.
                                        if (!favouritesStore.getFavourites().contains(AppConfig2.serverUser+selectedChannelName)) {
                                            Log.d("PlayerDebug", "channel is added to Db "+AppConfig2.serverUser.length()+" "+AppConfig2.serverUser+selectedChannelName);
                                            favouritesStore.addFavourite(AppConfig2.serverUser+selectedChannelName);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                            Log.d("PlayerDebug", "exists");

                                        }

                                        dialogShowing = false;
                                        if (favConfirmDialog.isShowing()) {
                                            favConfirmDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        dialogShowing = false;
                                        if (favConfirmDialog.isShowing()) {
                                            favConfirmDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            favConfirmDialog.show();
                        } else {
                            okayButton.setText(getResources().getString(R.string.remove));
                            favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels)+selectedChannelName
                                    +getResources().getString(R.string.from_favourites));

                            favConfirmDialog.setCancelable(false);

                            okayButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    try {
                                        // After removing the key, the favourites list is rebuilt
                                        // with the same prefix and itemsByName filter the category
                                        // click uses.
                                        favouritesStore.removeFavourite(AppConfig2.serverUser+selectedChannelName);
                                        displayedChannels.clear();
                                        allChannels.clear();
                                        for (String str1 : favouritesStore.getFavourites()) {
                                            if(str1.startsWith(AppConfig2.serverUser)
                                                    && currentChannel.itemsByName.get(str1.substring(AppConfig2.serverUser.length()))!=null) {
                                                displayedChannels.add(currentChannel.itemsByName.get(str1.substring(AppConfig2.serverUser.length())));
                                                allChannels.add(currentChannel.itemsByName.get(str1.substring(AppConfig2.serverUser.length())));
                                            }
                                            Log.d("VlcMobileLivePlay", "onClick:1 "+str1);
                                        }
                                        Log.d("VlcMobileLivePlay", "onClick: " + displayedChannels.size());
                                        channelAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        catList.clearFocus();
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();

                                        dialogShowing = false;
                                        if (favConfirmDialog.isShowing()) {
                                            favConfirmDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        dialogShowing = false;
                                        if (favConfirmDialog.isShowing()) {
                                            favConfirmDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            favConfirmDialog.show();
                        }


                    }

                    return false;
                }
            });

            // First progress tick after 3 seconds. epgUpdateRunnable then re-posts itself every 8
            // seconds.
            new Handler().postDelayed(epgUpdateRunnable, 3000);

            nextButton = (ImageView) findViewById(R.id.next);
            prevButton = (ImageView) findViewById(R.id.prev);
            backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);
            backArrowImage = (ImageView) findViewById(R.id.back_arrow_iv);
            textClock=(TextClock) findViewById(R.id.text_clock);
            fadeOutAnimation = AnimationUtils.loadAnimation(M3uClassicVlcMobileActivity.this, R.anim.fade_out);
            fadeInAnimation = AnimationUtils.loadAnimation(M3uClassicVlcMobileActivity.this, R.anim.fade_in);
            controlsHandler = new Handler();

            // Acts only in fullscreen, where the arrow is visible.
            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        if(fullScreen){
                            exitFullScreen();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            // Each press restarts the 5-second hide timer, so the arrows stay up while they are
            // being used.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controlsHandler.removeCallbacks(hideNavRunnable);
                    controlsHandler.postDelayed(hideNavRunnable, 5000);
                    nextChannel();
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controlsHandler.removeCallbacks(hideNavRunnable);
                    controlsHandler.postDelayed(hideNavRunnable, 5000);
                    previousChannel();
                }
            });

            long mLastClickTime = System.currentTimeMillis();

            // Runs for every touch event, including moves, and returning true consumes each event.
            // In preview it enters fullscreen. In fullscreen it either extends the arrow timer or
            // fades the arrows in and starts the timer.
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!fullScreen) {
                        showControls();
                    }else{
                        if (nextButton.isShown()) {
                            Log.d("NavDebug", "it is visible");
                            controlsHandler.removeCallbacks(hideNavRunnable);
                            controlsHandler.postDelayed(hideNavRunnable, 5000);
                        }else{
                            nextButton.startAnimation(fadeInAnimation);
                            prevButton.startAnimation(fadeInAnimation);
                            backArrowLayout.startAnimation(fadeInAnimation);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);

                            controlsHandler.postDelayed(hideNavRunnable, 5000);
                        }
                    }
                    return true;
                }
            });

            // Fixed preview layouts for 480 and 560 dpi, with sizes given in dp and scaled by
            // density. For example, at 480 dpi the density is 3.0, so 200 dp becomes 600 px and
            // 395 dp becomes 1185 px.
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            if (displayMetrics.densityDpi == 480) {
                ViewGroup.LayoutParams catLp = chanList.getLayoutParams();
                catLp.width = (int) (200 * displayMetrics.density);
                chanList.setLayoutParams(catLp);

                RelativeLayout.LayoutParams clockParam = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
                clockParam.width = (int) (200 * displayMetrics.density);
                clockParam.leftMargin=(int) (395*displayMetrics.density);
                textClock.setLayoutParams(clockParam);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                lp.width = (int) (200 * displayMetrics.density);
                lp.height = (int) (106 * displayMetrics.density);
                lp.leftMargin = (int) (395 * displayMetrics.density);
                surfaceView.setLayoutParams(lp);

                RelativeLayout.LayoutParams vctlp = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                vctlp.width = (int) (200 * displayMetrics.density);
                vctlp.leftMargin = (int) (395 * displayMetrics.density);
                viewingChannelText.setLayoutParams(vctlp);
            }

            // At 560 dpi the density is 3.5, so the 270 dp preview is 945 px wide and is placed
            // 1750 px from the left.
            if (displayMetrics.densityDpi == 560) {

                ViewGroup.LayoutParams catLp = catList.getLayoutParams();
                catLp.width = (int) (190 * displayMetrics.density);
                catList.setLayoutParams(catLp);

                RelativeLayout.LayoutParams clockParam = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
                clockParam.width = (int) (270 * displayMetrics.density);
                clockParam.leftMargin=(int) (500*displayMetrics.density);
                textClock.setLayoutParams(clockParam);

                RelativeLayout.LayoutParams chanLp = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
                chanLp.width = (int) (275 * displayMetrics.density);
                chanLp.leftMargin = (int) (215 * displayMetrics.density);
                chanList.setLayoutParams(chanLp);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                lp.width = (int) (270 * displayMetrics.density);
                lp.height = (int) (136 * displayMetrics.density);
                lp.leftMargin = (int) (500 * displayMetrics.density);
                surfaceView.setLayoutParams(lp);


                RelativeLayout.LayoutParams vctlp = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                vctlp.width = (int) (270 * displayMetrics.density);
                vctlp.leftMargin = (int) (500 * displayMetrics.density);
                vctlp.topMargin = (int) (190 * displayMetrics.density);
                viewingChannelText.setLayoutParams(vctlp);

            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // Wired outside the try above, so search still works if part of that setup failed.
        searchButton = (ImageButton) findViewById(R.id.live_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });

    }

    /**
     * Builds collections and runnables before onCreate. Most view fields are still null here, so
     * these runnables must not run until onCreate has assigned the views. The no-argument Handler
     * instances bind to the looper of the constructing thread.
     */
    public M3uClassicVlcMobileActivity() {
        new Handler();
        videoWidth = 0;
        videoHeight = 0;
        hideSampleRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Hides the image once more than 500 ms have passed since lastSampleTime, and
                    // otherwise polls again in 100 ms. For example, if the image is shown at 0 ms,
                    // the checks up to 500 ms re-post and the check at about 600 ms hides it.
                    if (SystemClock.uptimeMillis() - lastSampleTime > 500) {
                        sampleHidden = true;
                        playingSampleImage.setVisibility(View.GONE);
                    } else {
                        if (!sampleHidden) {
                            new Handler().postDelayed(hideSampleRunnable, 100);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        displayedChannels = new Vector<>();
        allChannels = new Vector<>();
        handler = new Handler();
        // Replays the current channel through playChannel, which also cancels any other pending
        // post of this runnable.
        restartRunnable = new Runnable() {
            @Override
            public void run() {
                playChannel(currentChannel);
            }
        };
        ignoreSelection = false;
        // -1 means nothing has played yet. nextChannel steps from it to index 0.
        currentIndex = -1;
        dialogShowing = false;
        favouritesMode = false;
        recentsMode = false;
        selectedChannelName = "";
        controlsHidden = false;
        hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Hides the panel once more than 5000 ms have passed since lastTouchTime,
                    // checking once per second. For example, with a touch at 0 s, the checks at 1
                    // to 5 s re-post and the check at 6 s hides it.
                    if (SystemClock.uptimeMillis() - lastTouchTime > 5000) {
                        controlsHidden = true;
                        if (channelInfoLayout != null) {
                            channelInfoLayout.setVisibility(View.GONE);
                        }

                    } else {
                        if (!controlsHidden) {
                            new Handler().postDelayed(hideControlsRunnable, 1000);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Stay null until onCreate, so hideNavRunnable and the arrow handlers depend on onCreate
        // having run.
        fadeOutAnimation = null;
        fadeInAnimation = null;
        controlsHandler = null;
        hideNavRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("NavDebug","here");
                // Acts only while still in fullscreen, because exitFullScreen hides the arrows
                // itself without animation.
                if(fullScreen){
                    nextButton.startAnimation(fadeOutAnimation);
                    prevButton.startAnimation(fadeOutAnimation);
                    backArrowLayout.startAnimation(fadeOutAnimation);
                    nextButton.setVisibility(View.GONE);
                    prevButton.setVisibility(View.GONE);
                    backArrowLayout.setVisibility(View.GONE);
                }
            }
        };
        epgList = new Vector<>();
        timeFormatter = new SimpleDateFormat(timeFormatPattern);
        // Every 8 seconds it computes how far the first programme has run and sets progressBar. It
        // re-posts after success or failure until activityDestroyed is set. It does nothing below
        // API 26, with no channel, or with an empty epgList.
        epgUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && currentChannel != null
                            && epgList != null && !epgList.isEmpty()) {
                        Log.d("VlcMobileLivePlay", "run: called...1");
                        Calendar calendar = Calendar.getInstance();
                        if (epgList.get(0).endTime.equalsIgnoreCase(timeFormatter.format(calendar.getTime()))) {
                            Log.d("VlcMobileLivePlay", "run: update please...");
                        }
                        if (!epgList.isEmpty()) {
                            Log.d("VlcMobileLivePlay", "run: run 222...");
                            epgStartText = String.valueOf(epgList.get(0).startTime);
                            currentTimeText = timeFormatter.format(calendar.getTime());
                            epgEndText = String.valueOf(epgList.get(0).endTime);
                            // Start, now and end are parsed with the same pattern onto the same
                            // day. A parse failure throws, is caught below, leaves the bar
                            // unchanged and still re-posts.
                            Date startDate = timeFormatter.parse(epgStartText);
                            Date nowDate = timeFormatter.parse(currentTimeText);
                            Date endDate = timeFormatter.parse(epgEndText);
                            int progress;
                            // The else branch is taken only when the start text contains "PM" or
                            // "pm" and the current time text contains "AM" or "am". Every other
                            // case uses the same-day calculation.
                            if (!epgStartText.contains("PM") && !epgStartText.contains("pm")
                                    || !currentTimeText.contains("AM") && !currentTimeText.contains("am")) {
                                // Splitting into hours, minutes and seconds and recombining gives
                                // the gap truncated to whole seconds. For example, a start of
                                // 20:00 and a current time of 20:30 give 1,800,000 ms, which
                                // becomes 0 h, 30 min, 0 s, then 1800 s and an elapsed time of
                                // 1,800,000 ms.
                                long elapsedDiff = nowDate.getTime() - startDate.getTime();
                                int elapsedHours = (int) (elapsedDiff / 3600000L);
                                int elapsedMinutes = (int) (elapsedDiff / 60000L) % 60;
                                long elapsedSecs = (int) (elapsedDiff / 1000L) % 60;
                                String elapsedText = elapsedHours + ":" + elapsedMinutes + ":" + elapsedSecs;
                                long elapsedSeconds = TimeUnit.HOURS.toSeconds(elapsedHours)
                                        + TimeUnit.MINUTES.toSeconds(elapsedMinutes) + elapsedSecs;
                                // The duration is calculated the same way. For example, 20:00 to
                                // 21:00 gives 3,600,000 ms, so the bar receives 1,800,000 of
                                // 3,600,000.
                                long durationDiff = endDate.getTime() - startDate.getTime();
                                int durationHours = (int) (durationDiff / 3600000L);
                                int durationMinutes = (int) (durationDiff / 60000L) % 60;
                                long durationSecs = (int) (durationDiff / 1000L) % 60;
                                long duration = (TimeUnit.HOURS.toSeconds(durationHours)
                                        + TimeUnit.MINUTES.toSeconds(durationMinutes) + durationSecs) * 1000L;
                                long elapsed = elapsedSeconds * 1000L;
                                // A negative duration means the end time of day is earlier than
                                // the start.
                                if (duration < 0L) {
                                    // the program ends after midnight
                                    Date midnight = timeFormatter.parse("24:00");
                                    // The default lenient parser reads "24:00" as the next day's
                                    // 00:00. For example, 23:30 to 00:30 gives 1,800,000 ms before
                                    // midnight plus 1,800,000 ms after it, a duration of 3,600,000
                                    // ms, and at 23:45 the elapsed time is 900,000 ms.
                                    Date dayStart = timeFormatter.parse("00:00");
                                    long beforeMidnight = midnight.getTime() - startDate.getTime();
                                    long wrappedDuration = endDate.getTime() - dayStart.getTime() + beforeMidnight;
                                    epgDuration = wrappedDuration;
                                    progress = progressCalculator.progressPercent(elapsed, wrappedDuration);
                                } else {
                                    epgDuration = duration;
                                    progress = progressCalculator.progressPercent(elapsed, duration);
                                }
                            } else {
                                // the program started before midnight and it is now past midnight
                                long untilStartDiff = startDate.getTime() - nowDate.getTime();
                                // Elapsed time is one day minus the gap from now to the start. For
                                // example, if the start parses one hour after now, elapsed is
                                // 86,400 - 3,600 = 82,800 s.
                                int untilStartHours = (int) (untilStartDiff / 3600000L);
                                int untilStartMinutes = (int) (untilStartDiff / 60000L) % 60;
                                long untilStartSecs = (int) (untilStartDiff / 1000L) % 60;
                                String untilStartText = untilStartHours + ":" + untilStartMinutes + ":" + untilStartSecs;
                                long elapsedSeconds = 86400L - (TimeUnit.HOURS.toSeconds(untilStartHours)
                                        + TimeUnit.MINUTES.toSeconds(untilStartMinutes) + untilStartSecs);
                                long durationDiff = endDate.getTime() - startDate.getTime();
                                int durationHours = (int) (durationDiff / 3600000L);
                                int durationMinutes = (int) (durationDiff / 60000L) % 60;
                                long durationSecs = (int) (durationDiff / 1000L) % 60;
                                // Duration is end minus start plus one full day, in whole seconds,
                                // converted to milliseconds.
                                long duration = (TimeUnit.HOURS.toSeconds(durationHours)
                                        + TimeUnit.MINUTES.toSeconds(durationMinutes) + durationSecs + 86400L) * 1000L;
                                long elapsed = elapsedSeconds * 1000L;
                                epgDuration = duration;
                                progress = progressCalculator.progressPercent(elapsed, duration);
                            }
                            progressBar.setProgress(progress);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Re-posts only while the activity lives, so the loop ends at the first tick after
                // onDestroy.
                if (!activityDestroyed) {
                    new Handler().postDelayed(epgUpdateRunnable, 8000L);
                }
            }
        };
        // Built last in the constructor, and it holds a weak reference to this activity.
        eventListener = new PlayerEventListener(this);
    }

    /**
     * Enters fullscreen. The surface fills its parent and takes focus, the lists become
     * unfocusable, fullScreen is set, and the info panel is shown with its auto-hide timer.
     */
    public void showControls() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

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
        catList.setFocusable(false);
        chanList.setFocusable(false);
        fullScreen = true;

        // If the panel is already visible, only the timestamp moves, which extends the running
        // poll. A new poll starts only when the panel was hidden, so polls never stack up.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastTouchTime = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            new Handler().postDelayed(hideControlsRunnable, 1000);
            lastTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        updateHomeState();
    }

    /**
     * Asks for the PIN before listing a locked section. A correct PIN appends the section to both
     * lists, which the category click has already cleared, and closes the dialog. Empty or wrong
     * input shows a toast and keeps the dialog open.
     */
    public void showPinDialog(ChannelSection cs){
        try{
            Dialog myEpgDialog = new Dialog(M3uClassicVlcMobileActivity.this);

            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.lock_dialog, null);
            EditText pin = (EditText) dialogLayout.findViewById(R.id.lock_et);
            Button okBtn = (Button) dialogLayout.findViewById(R.id.lock_ok_button);
            Button cancelBtn = (Button) dialogLayout.findViewById(R.id.lock_cancel_button);
            myEpgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myEpgDialog.setContentView(dialogLayout);
            try {
                myEpgDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(pin.getText().toString().equals("") || pin.getText().toString().isEmpty()){
                        Toast.makeText(M3uClassicVlcMobileActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    }else{
                        // The typed text must equal AppConfig2.pinCode exactly, including letter
                        // case and spaces.
                        if (pin.getText().toString().equals(AppConfig2.pinCode)) {
                            displayedChannels.addAll(cs.items);
                            allChannels.addAll(cs.items);
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                            if(myEpgDialog.isShowing()){
                                myEpgDialog.dismiss();
                            }
                        }else{
                            Toast.makeText(M3uClassicVlcMobileActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();

                        }

                    }
                }
            });
            // Cancel closes the dialog and leaves the channel list empty.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(myEpgDialog.isShowing()){
                        myEpgDialog.dismiss();
                    }
                }
            });

            myEpgDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Records the title under the server user prefix unless that key is already stored, so each
     * channel keeps its first position in the history. With no store it does nothing.
     */
    public final void addToRecents(String nowPlaying) {
        try{
            if(recentsStore!=null && !recentsStore.getLiveChHistory().contains(AppConfig2.serverUser+nowPlaying)) {
                recentsStore.addLiveChHistory(AppConfig2.serverUser+nowPlaying);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called by the video output with the new frame layout. The visible size replaces the
     * resolution label, which stays empty while either dimension is zero.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try{
            if(resolutionText!=null) {
                videoWidth = visibleWidth;
                videoHeight = visibleHeight;

                Log.d("VlcMobileLivePlay", "onNewVideoLayout: "+videoWidth+" "+videoHeight);

                String res = "";
                if (videoWidth != 0 && videoHeight != 0) {
                    res = videoWidth + " x " + videoHeight;
                }
                resolutionText.setText(res);
            }

        }catch (Exception e){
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
     * Replaces displayedChannels with the items of allChannels whose title contains the text,
     * ignoring case. For example, "new" matches "News 24". Empty text leaves the list unchanged
     * and does not restore the full category.
     */
    public final void filterChannels(String text) {
        try{
            if (text.length() != 0) {
                displayedChannels.clear();
                String name;
                Iterator<ListItem> it = allChannels.iterator();
                while (it.hasNext()) {
                    ListItem str = it.next();
                    name = str.title;
                    if (name.toLowerCase().contains(text.toLowerCase())) {
                        displayedChannels.add(str);
                    }
                }
                channelAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }







    /**
     * Wraps the base context through LocaleHelper before the activity is attached, so resources
     * and strings in this activity come from the wrapped context.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }


    /**
     * Leaves fullscreen. It restores the list selection and the preview size for this density,
     * returns focus to the lists, hides the arrows and clears fullScreen.
     */
    public void exitFullScreen(){

        if(!ignoreSelection) {
            //This is to make the selected item focused to allow changing up and down
            try {
                // The bounds check guards against the list having shrunk since the channel
                // started.
                if (currentIndex < displayedChannels.size())
                    chanList.setSelection(currentIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ignoreSelection=false;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Same preview layouts as onCreate, plus a 50 dp top margin. Other densities get a 230 by
        // 116 dp preview, and only that branch also hides the info panel.
        if (displayMetrics.densityDpi == 480) {
            ViewGroup.LayoutParams catLp = chanList.getLayoutParams();
            catLp.width = (int) (200 * displayMetrics.density);
            chanList.setLayoutParams(catLp);

            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            lp2.width = (int) (200 * displayMetrics.density);
            lp2.height = (int) (106 * displayMetrics.density);
            lp2.leftMargin = (int) (395 * displayMetrics.density);
            lp2.topMargin = (int) (50 * displayMetrics.density);
            surfaceView.setLayoutParams(lp2);

            RelativeLayout.LayoutParams vctlp = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            vctlp.width = (int) (200 * displayMetrics.density);
            vctlp.leftMargin = (int) (395 * displayMetrics.density);
            viewingChannelText.setLayoutParams(vctlp);

        } else if (displayMetrics.densityDpi == 560) {
            ViewGroup.LayoutParams catLp = catList.getLayoutParams();
            catLp.width = (int) (190 * displayMetrics.density);
            catList.setLayoutParams(catLp);

            RelativeLayout.LayoutParams chanLp = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
            chanLp.width = (int) (275 * displayMetrics.density);
            chanLp.leftMargin = (int) (215 * displayMetrics.density);
            chanList.setLayoutParams(chanLp);


            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            lp2.width = (int) (270 * displayMetrics.density);
            lp2.height = (int) (136 * displayMetrics.density);
            lp2.leftMargin = (int) (500 * displayMetrics.density);
            lp2.topMargin = (int) (50 * displayMetrics.density);
            surfaceView.setLayoutParams(lp2);

            RelativeLayout.LayoutParams vctlp = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            vctlp.width = (int) (270 * displayMetrics.density);
            vctlp.leftMargin = (int) (500 * displayMetrics.density);
            vctlp.topMargin = (int) (190 * displayMetrics.density);
            viewingChannelText.setLayoutParams(vctlp);
        } else {
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            lp2.width = (int) (230 * displayMetrics.density);
            lp2.height = (int) (116 * displayMetrics.density);
            lp2.leftMargin = (int) (430 * displayMetrics.density);
            lp2.topMargin = (int) (50 * displayMetrics.density);
            channelInfoLayout.setVisibility(View.GONE);
            surfaceView.setLayoutParams(lp2);
        }


        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        catList.setFocusable(true);
        chanList.setFocusable(true);
        fullScreen=false;
        chanList.requestFocus();


        // Checked because these views are assigned late in onCreate's try and stay null if an
        // exception skipped them.
        if((nextButton!=null)&&(prevButton!=null)&&(backArrowLayout!=null)){
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }

        // On tablets the system UI is hidden again after each layout change.
        updateHomeState();
    }

    /**
     * Hides the system UI through HomeActivity, but only on tablets.
     */
    public void updateHomeState() {
        if(isTablet){
            HomeActivity.hideSystemUi(this);
        }
    }

    /**
     * Builds a fresh LibVLC instance and MediaPlayer for the URL and starts playing. A null URL
     * returns at once and leaves any current player running.
     */
    public void playUrl(String vurl) {

        if (vurl!=null) {
            // The previous instance must be released first. Without this, the old player would
            // keep decoding and stay attached to the same surface.
            releasePlayer();

            ArrayList<String> options = new ArrayList<>();
            // Uses OpenSL ES audio output, audio time stretching, verbose logging and the Android
            // display video output.
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv"); // verbosity
            options.add("--vout=android-display");

            libVlc = new LibVLC(this,options);
            surfaceHolder.setKeepScreenOn(true);

            // User-agent values are set on the LibVLC instance before any Media is created from
            // it, so the stream request uses them.
            libVlc.setUserAgent("X-User-Agent","Model: MAG250; Link: Ethernet");
            libVlc.setUserAgent("User-Agent","Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");

            // Create a new media player
            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setEventListener(eventListener);
            // Every stream is shown at a fixed 16:9 ratio, whatever its own ratio.
            mediaPlayer.setAspectRatio("16:9");
            final IVLCVout vout = mediaPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            // Be sure to call this before playing a stream. This is basically for the old video output.
            vout.setWindowSize(windowWidth, windowHeight);
            // Registers this activity for surface callbacks, so it also receives onNewVideoLayout.
            vout.addCallback(this);

            // Associate the surface with the video output.
            vout.attachViews(this);
            // This is how to feed the vlc instance with a stream.
            Media m = new Media(libVlc, Uri.parse(vurl));
            // setMedia keeps its own reference to the media, so the local reference is released
            // right after it.
            mediaPlayer.setMedia(m);
            m.release();
            mediaPlayer.play();

        }
    }

    /**
     * Moves to the next list position if there is one. At the last item it replays the current
     * channel. For example, with 3 items at index 2, the index stays 2 and the stream restarts. In
     * fullscreen the info panel is shown or its timer extended.
     */
    public void nextChannel(){
        try{
            ListItem nextChannel = currentChannel;
            if ((currentIndex + 1) < displayedChannels.size()) {
                currentIndex++;
                nextChannel = displayedChannels.get(currentIndex);
            }
            playChannel(nextChannel);
            if (fullScreen) {

                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    new Handler().postDelayed(hideControlsRunnable, 1000);
                    lastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }




    }

    /**
     * Moves back one position. At index 0 it replays the current channel instead. In fullscreen it
     * shows the info panel or extends its timer, like nextChannel.
     */
    public void previousChannel(){
        try{
            ListItem prevChannel = currentChannel;

            if ((currentIndex - 1) >= 0) {
                currentIndex--;
                prevChannel = displayedChannels.get(currentIndex);
            }
            playChannel(prevChannel);

            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    new Handler().postDelayed(hideControlsRunnable, 1000);
                    lastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Does nothing while no instance exists. Otherwise it stops playback, removes the callback,
     * detaches the views and releases the player before the LibVLC instance it was built from,
     * then clears both fields.
     */
    public final void releasePlayer() {
        if (libVlc == null)
            return;
        mediaPlayer.stop();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mediaPlayer.release();
        mediaPlayer = null;
        libVlc.release();
        libVlc = null;
    }




    /**
     * Opens a search dialog. Empty text shows a toast and keeps the dialog open. Otherwise the
     * dialog closes and the channel list is filtered by the text.
     */
    public void showSearchDialog(){

        try{
            Dialog searchDialog = new Dialog(M3uClassicVlcMobileActivity.this);

            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.live_mobile_search_dialog, null);
            EditText searchEt = (EditText) dialogLayout.findViewById(R.id.search_et);
            Button okBtn = (Button) dialogLayout.findViewById(R.id.search_ok_button);
            Button cancelBtn = (Button) dialogLayout.findViewById(R.id.search_cancel_button);
            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(dialogLayout);
            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(searchEt!=null && searchEt.getText().toString().isEmpty()){
                        Toast.makeText(M3uClassicVlcMobileActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    }else{
                        if (searchDialog.isShowing()) {
                            searchDialog.dismiss();
                        }
                        searchChannels(M3uClassicVlcMobileActivity.this, searchEt.getText().toString());
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                }
            });
            searchDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }



    /**
     * Only request code 12219 replays the current channel. Other results are only logged.
     */
    @Override
    public void onActivityResult(int req, int res, Intent data) {
        Log.i("VlcMobileLivePlay","onActivityResult req="+req+", res="+res);
        if (req == 12219) {
            playChannel(currentChannel);
        }
    }


    /**
     * Sets activityDestroyed before releasing the player, so the progress loop stops at its next
     * tick.
     */
    @Override
    public void onDestroy() {
        surfaceHolder = null;
        activityDestroyed = true;
        releasePlayer();
        super.onDestroy();

    }

    /**
     * In fullscreen, D-pad up goes to the next channel and down to the previous one. Back first
     * hides a visible info panel, then a second Back leaves fullscreen, and in the preview Back
     * finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP)&&fullScreen) {
            nextChannel();
        }else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN)&&fullScreen) {
            previousChannel();
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT)&&fullScreen) {

        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)&&fullScreen) {

        }
        if (keyCode == KeyEvent.KEYCODE_BACK ) {

            if(fullScreen){
                if(channelInfoLayout.getVisibility() == View.VISIBLE){
                    channelInfoLayout.setVisibility(View.GONE);
                }
                else {
                    exitFullScreen();
                }
                return true;
            }
            else{
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Rebuilds playback after onPause or the end of a stream released the player. This needs a
     * channel to have played before.
     */
    @Override
    public void onResume() {
        super.onResume();
        try{
            if (mediaPlayer == null && currentChannel != null) {
                playChannel(currentChannel);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The player is released on every pause, and onResume restarts the same channel from scratch.
     */
    @Override
    public void onPause() {
        super.onPause();
        try{
            releasePlayer();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
