/*
 * Runs a two-pane series browser. A category list sits on the left and a grid of series on the
 * right, with group 0 showing all series, group 1 favourites, group 2 history and later rows the
 * server categories. A category selection or click clears the shared seriesList and refills it
 * from MediaLists, favouritesDb or historyStore, sorts it with applySortOrder, refreshes
 * seriesAdapter and updates the "position / count" label. Selecting a grid item starts a debounced
 * Volley request for that series' info. Clicking an item opens the detail screen for a result, and
 * a long press opens a dialog to add or remove a favourite or remove a history entry. The flags
 * historyMode and favouriteMode record which kind of list is showing, and the dialogs and the
 * favourite key use them to decide what to do.
 */
package com.dalvaria.bobplayerdk;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.CategoryLabelTvAdapter;
import app.adapters.MovieAdapter;
import app.model.Category2;
import app.model.ExtraInfo;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.SeriesErrorListener;
import app.ui.SeriesInfoListener;
import app.ui.SeriesRequest;
import app.ui.StringListAdapter;

import app.util.LocaleHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.playsupremetvapk.live.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Most state is in public fields because the inner tasks, the anonymous listeners and the static
 * requestSeriesInfo all reach into the same activity instance, and requestSeriesInfo passes the
 * activity itself to SeriesRequest and its listeners.
 */
public class TvSeriesOneActivity extends AppCompatActivity {

    public RelativeLayout topLayout;
    public TextView movieName;
    public TextView genre;
    public TextView age;
    public TextView year;
    public TextView length;
    public TextView dateTimeText;
    public RatingBar ratingBar;
    public TextView director;
    public TextView actors;
    public TextView description;
    public ImageView poster;
    /**
     * The grid adapter is built over this same Vector in onCreate, so every load clears it and
     * refills it in place rather than assigning a new Vector; notifyDataSetChanged then redraws
     * from the refilled contents.
     */
    public Vector<ExtraInfo> seriesList = new Vector<>();
    public ListView catList;
    public GridView vodChanList;
    /**
     * Header label for the current group, written as "Group  |  <label>" in the category selection
     * listener.
     */
    public TextView channelsCategory;
    /**
     * Shows "itemPosition / itemCount", where itemPosition is 1-based; for example the third grid
     * item of a 40-item list shows "3 / 40".
     */
    public TextView channelsCount;
    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;
    public LinearLayout groupInfoLayout;
    public ImageView sampleImg;
    public MovieAdapter seriesAdapter;
    public ImageView sampleSelectionImg;
    public ImageView searchBtn;
    public Button sortBtn;
    public HorizontalScrollView horizontalScroll;
    
    /**
     * Stays false until the category list reports its first selection, which only sets this flag.
     * That automatic first selection, caused by setSelection(3) in onCreate, therefore does not
     * replace the list that onCreate already loaded.
     */
    public boolean categoryReady;
    /**
     * Row index in catList. Row 0 loads all series, 1 favourites and 2 history; any higher row
     * maps to MediaLists.seriesGroups at index selectedGroup - 3, so row 3 is seriesGroups entry
     * 0.
     */
    public int selectedGroup;
    
    public boolean isTablet;
  
    public RequestQueue requestQueue;
    
    /**
     * Static, so it survives across instances of this activity; onCreate creates it only when it
     * is still null.
     */
    public static FavouritesDb favouritesDb;
    public HistoryDb historyStore;

    private Vector<String> recordNames = new Vector<>();
    
    /**
     * Set when a grid item is long-pressed so that the click which can follow the same press does
     * not open the detail screen. The dialog buttons and any new category selection clear it.
     */
    public boolean longPressed = false;
    /**
     * True only while the history group is shown; a long press then offers removal from history
     * instead of a favourite toggle.
     */
    public boolean historyMode = false;
    /**
     * True only while the favourites group is shown; long press, the favourite key and the return
     * from the detail screen then remove entries and rebuild this list.
     */
    public boolean favouriteMode = false;

    /**
     * Filled by channelLoadRunnable just before requestSeriesInfo runs, which hands this activity
     * to SeriesRequest.
     */
    public HashMap<String, String> requestParams;
    /**
     * Id of the series last targeted by a long press or the favourite key. The dialog button
     * listeners read it later, when they are clicked.
     */
    public String selectedSeriesId = "";
    
    /**
     * 1-based index of the selected grid item for the counter; set to position + 1 on selection
     * and reset to 1 after favourite, history or search rebuilds.
     */
    public int itemPosition = 0;
    public int itemCount;
    
    /**
     * Set in onDestroy so that clockRunnable stops posting itself again.
     */
    public boolean destroyed;

    /**
     * Uptime of the latest category selection; categoryLoadRunnable waits until 500 ms have passed
     * since this value before loading.
     */
    public long lastCategoryTouch;
    /**
     * Uptime of the latest grid selection, used the same way by channelLoadRunnable.
     */
    public long lastChannelTouch;
    /**
     * Set by the grid's back-key listener so that onKeyDown consumes that back press, moving the
     * view back to the categories instead of closing the screen.
     */
    public boolean returnToCategories;
    /**
     * Request code for the detail screen; onActivityResult acts only on results carrying this
     * code.
     */
    public static final int IPTV_REQUEST = 7274;
    /**
     * Ends the category polling loop once a load has run; onItemSelected sets it to false before
     * starting a new loop.
     */
    public boolean sampleHidden;

    // Loads the selected group once the category selection has stayed unchanged for 500 ms.
    public Runnable categoryLoadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // A selection at uptime t posts this runnable for t+100; while no more than 500 ms
                // have passed it reposts itself every 100 ms, so it loads on the first run after
                // t+500, around t+600. Further selections during the wait only move
                // lastCategoryTouch forward, so a burst of scrolling ends in one load.
                if (SystemClock.uptimeMillis() - lastCategoryTouch <= 500) {
                    // The repost is skipped once sampleHidden is true, so a runnable that is still
                    // queued after a load has finished does not start polling again.
                    if (!sampleHidden) {
                        new Handler().postDelayed(categoryLoadRunnable, 100);
                    }
                } else {
                    // sampleImg's visibility acts as the "load pending" flag. Hiding it here lets
                    // the next category selection start a new polling loop instead of only moving
                    // the timestamp.
                    sampleHidden = true;
                    sampleImg.setVisibility(View.GONE);

                    try {
                        // Cleared before choosing a branch; the task branches append in their
                        // onPreExecute and the favourite and history branches append directly.
                        seriesList.clear();
                        // Group 0: all series, 1: favourites, 2: history, others: categories offset by 3.
                        if (selectedGroup == 0) {
                            new AllSeriesTask().execute(new String[0]);
                        } else if (selectedGroup == 1) {
                            // The favourites branch also rebuilds the shared favourite id list, so
                            // it matches what the grid now shows.
                            MediaLists.recordNames.clear();
                            historyMode = false;
                            favouriteMode = true;
                            Vector<String> fav_series = favouritesDb.getSeriesFavourites();
                            for (String fav_id : fav_series) {
                                try {
                                    // Stored ids are the server user prefix followed by the series
                                    // id. The prefix is stripped to look the series up in
                                    // ExtraInfo.seriesById, and entries with another prefix or
                                    // with no matching series are skipped. For example, if
                                    // serverUser were "u1", the stored id "u142" would look up
                                    // "42".
                                    if (fav_id.startsWith(AppConfig2.serverUser)
                                            && ExtraInfo.seriesById
                                            .get(fav_id.substring(AppConfig2.serverUser.length()))
                                            != null) {
                                        seriesList.add(ExtraInfo.seriesById
                                                .get(fav_id.substring(AppConfig2.serverUser.length()))
                                        );
                                        MediaLists.recordNames.add(ExtraInfo.seriesById
                                                .get(fav_id.substring(AppConfig2.serverUser.length())).seriesId
                                        );
                                    }
                                } catch (Exception e6) {
                                    e6.printStackTrace();
                                }
                            }
                            seriesAdapter.notifyDataSetChanged();
                            vodChanList.invalidate();
                            // Selects the first item so the counter and info panel start at the
                            // top of the new list.
                            vodChanList.setSelection(0);
                        } else if (selectedGroup != 2) {
                            new CategorySeriesTask().execute(new String[0]);
                        } else {
                            historyMode = true;
                            favouriteMode = false;
                            Vector<String> hist = historyStore.getSeriesHistory();
                            // Walks the stored history from its last entry back to its first, so
                            // the grid shows history in reverse of stored order.
                            for (int i2 = hist.size() - 1; i2 >= 0; i2--) {
                                String hist_id = hist.get(i2);
                                try {
                                    if (hist_id.startsWith(AppConfig2.serverUser)
                                            && ExtraInfo.seriesById
                                            .get(hist_id.substring(AppConfig2.serverUser.length()))
                                            != null) {
                                        seriesList.add(ExtraInfo.seriesById
                                                .get(hist_id.substring(AppConfig2.serverUser.length()))
                                        );
                                    }
                                } catch (Exception e7) {
                                    e7.printStackTrace();
                                }
                            }
                            seriesAdapter.notifyDataSetChanged();
                            vodChanList.invalidate();
                            vodChanList.setSelection(0);
                        }
                    } catch (Exception e8) {
                        // A failure while loading skips the counter update below and leaves the
                        // earlier count on screen.
                        e8.printStackTrace();
                        return;
                    }

                    try {
                        // Unlike the task branches, which show "1 / n" in onPostExecute, this
                        // writes the current itemPosition, which may still hold the position from
                        // the previous list.
                        itemCount = seriesList.size();
                        if (channelsCount != null) {
                            channelsCount.setText(itemPosition + " / " + itemCount);
                        }
                    } catch (Exception e9) {
                        e9.printStackTrace();
                    }

                }
            } catch (Exception e10) {
                e10.printStackTrace();
            }
        }
    };

    /**
     * Loads one server category. The list work happens in onPreExecute on the UI thread,
     * doInBackground does nothing, and onPostExecute refreshes the grid, so execute() mainly shows
     * the loading indicator and then refreshes after the task has passed through the executor.
     */
    public class CategorySeriesTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            showLoadingIndicator();
            try {
                historyMode = false;
                favouriteMode = false;
                // Rows 0 to 2 are the built-in groups, so row n reads seriesGroups entry n - 3. An
                // out-of-range row throws and is caught here, which leaves the list empty.
                Category2 pos = MediaLists.seriesGroups.get(selectedGroup - 3);

                seriesList.addAll(pos.series);


                // Sorts without refreshing, because onPostExecute already notifies the adapter and
                // resets the selection.
                applySortOrder(false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            try {
                hideLoadingIndicator();
                seriesAdapter.notifyDataSetChanged();
                vodChanList.invalidate();
                vodChanList.setSelection(0);

                try {
                    itemCount = seriesList.size();
                    if (channelsCount != null) {
                        // Always shows position 1; an empty category therefore reads "1 / 0".
                        channelsCount.setText("1 / " + itemCount);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e) {
                // The indicator is hidden on failure too, so it does not stay on screen.
                hideLoadingIndicator();
                e.printStackTrace();
            }
        }
    }

    /**
     * Same lifecycle as CategorySeriesTask, but it fills the list from MediaLists.extras, the full
     * series list that search also uses.
     */
    public class AllSeriesTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            showLoadingIndicator();
            try {
                historyMode = false;
                favouriteMode = false;
                // Appends to the list that the caller has just cleared, and the stored sort
                // preference is then applied in place.
                seriesList.addAll(MediaLists.extras);


                applySortOrder(false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            try {
                hideLoadingIndicator();
                seriesAdapter.notifyDataSetChanged();
                vodChanList.invalidate();
                vodChanList.setSelection(0);

                try {
                    itemCount = seriesList.size();
                    if (channelsCount != null) {
                        channelsCount.setText("1 / " + itemCount);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e) {
                hideLoadingIndicator();
                e.printStackTrace();
            }
        }
    }



    // Requests the selected series' info once the grid selection has stayed unchanged for 500 ms.
    public Runnable channelLoadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // This is the reverse test of categoryLoadRunnable: it fires once more than 500 ms
                // have passed and otherwise reposts itself every 100 ms until it fires.
                if (SystemClock.uptimeMillis() - lastChannelTouch > 500) {
                    // Stops further reposts and, together with hiding sampleSelectionImg, lets the
                    // next grid selection start a new loop.
                    channelInfoHidden = true;

                    sampleSelectionImg.setVisibility(View.GONE);

                    if (vodChanList != null && seriesList != null) {
                        ExtraInfo selectedChannel =
                                seriesList.get(vodChanList.getSelectedItemPosition());
                        if (selectedChannel != null) {
                            // A new map is built for each request and read through the activity
                            // that requestSeriesInfo passes on; it holds the credentials from
                            // AppConfig2, the action name and the series id.
                            requestParams = new HashMap<>();
                            requestParams.clear();
                            requestParams.put("username", AppConfig2.portalKey);
                            requestParams.put("password", AppConfig2.deviceId);
                            requestParams.put("action", "get_series_info");
                            requestParams.put("series_id", selectedChannel.seriesId);
                            requestSeriesInfo(TvSeriesOneActivity.this);
                        }
                    }
                } else if (!channelInfoHidden) {
                    // Reposts only while channelInfoHidden is false, so a runnable left over from
                    // an earlier loop stops once a request has been made.
                    new Handler().postDelayed(channelLoadRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Set when a series info request is issued; grid selection and the right-arrow handler set it
     * back to false before starting a new loop.
     */
    public boolean channelInfoHidden;

    /**
     * Static, but it works through the given activity: it creates the activity's Volley queue on
     * first use and posts a POST request to the server user value joined with
     * AppConfig2.apiPathSecondary. The response and error go to SeriesInfoListener and
     * SeriesErrorListener, which are built around the same activity.
     */
    public static void requestSeriesInfo(TvSeriesOneActivity context) {
        Request request;
        // The queue is created once per activity instance and reused for later selections.
        if (context.requestQueue == null) {
            context.requestQueue = Volley.newRequestQueue(context);
        }
        request = new SeriesRequest(
                context,
                Request.Method.POST,
                AppConfig2.serverUser + AppConfig2.apiPathSecondary,
                new SeriesInfoListener(context),
                new SeriesErrorListener(context)
        );
        // Volley's retry policy here means a 9 s first timeout and one retry. With a backoff
        // multiplier of 1 the retry timeout grows to 9000 + 9000 × 1 = 18000 ms, so a request can
        // take about 27 s before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(9000, 1, 1f));
        // Caching is turned off, so each selection sends a new request instead of reusing a stored
        // response.
        request.setShouldCache(false);
        context.requestQueue.add(request);
    }

    private static final String TAG = "TvSeriesOneActivity";
    public String textSlot1="";
    public String textSlot2="";
    public String textSlot3="";
    public String textSlot4="";
    public String textSlot5="";
    public String textSlot6="";
    public String textSlot7="";
    public String textSlot8="";

    /**
     * Rebuilds the shared MediaLists.recordNames from favouritesDb as bare series ids, using the
     * same prefix check as the group loads. Only the string "yes", in any case, also refreshes the
     * grid; onCreate passes "no" because the adapter does not exist yet.
     */
    public final void updateFavouriteIds(String updateAdapter) {
        try {
            // Without the database the id list is left as it was and only the optional refresh
            // below runs.
            if (favouritesDb != null) {
                MediaLists.recordNames.clear();
                Vector<String> fav_series = favouritesDb.getSeriesFavourites();
                for (String fav_id : fav_series) {
                    try {
                        if (fav_id.startsWith(AppConfig2.serverUser)
                                && ExtraInfo.seriesById.get(fav_id.substring(AppConfig2.serverUser.length())) != null ) {
                            MediaLists.recordNames.add(ExtraInfo.seriesById.get(fav_id.substring(AppConfig2.serverUser.length())).seriesId);
                        }
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                }
            }

            if (updateAdapter.equalsIgnoreCase("yes")) {
                Log.d(TAG, "updateFavouriteChIdsList: called... " + MediaLists.recordNames.size());
                seriesAdapter.notifyDataSetChanged();
                vodChanList.invalidate();
            }
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == IPTV_REQUEST) {
            try {
                // In favourites mode the visible list itself may have changed, so it is rebuilt
                // together with the id list and the counter is reset to 1.
                if (favouriteMode) {
                    seriesList.clear();
                    MediaLists.recordNames.clear();
                    Vector<String> fav_series = favouritesDb.getSeriesFavourites();
                    for (String fav_id : fav_series) {
                        try {
                            if (fav_id.startsWith(AppConfig2.serverUser)
                                    && ExtraInfo.seriesById.get(fav_id.substring(AppConfig2.serverUser.length())) != null) {
                                seriesList.add(ExtraInfo.seriesById.get(fav_id.substring(AppConfig2.serverUser.length())));
                                MediaLists.recordNames.add(ExtraInfo.seriesById.get(fav_id.substring(AppConfig2.serverUser.length())).seriesId);
                            }
                        } catch (Exception e5) {
                            e5.printStackTrace();
                        }
                    }
                    Log.d(TAG, "onClick: " + seriesList.size());
                    seriesAdapter.notifyDataSetChanged();
                    vodChanList.invalidate();
                    catList.clearFocus();
                    try {
                        itemPosition = 1;
                        itemCount = seriesList.size();
                        if (channelsCount != null) {
                            channelsCount.setText(itemPosition+" / "+itemCount);
                        }
                    } catch (Exception e6) {
                        e6.printStackTrace();
                    }
                } else {
                    // In other modes the grid contents stay the same, and only the favourite id
                    // list is refreshed so the adapter can redraw.
                    updateFavouriteIds("yes");
                }
            } catch (Exception e7) {
                e7.printStackTrace();
            }
        }
        // Called for every result, including ones with other request codes.
        HomeActivity.hideSystemUi(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        // Read from a boolean resource, so its value depends on the resource qualifiers of the
        // device.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        Log.d(TAG, "onCreate: "+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);
        
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        
        // TV devices, as judged by HomeActivity.isTvDevice from the UI mode and screen density,
        // get a separate layout; the same test later picks the list adapters and the dialog
        // layouts.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_tv_series_one_tv);
        } else {
            setContentView(R.layout.activity_tv_series_one);
        }
        
        // Both branches keep the screen on and set full-screen; the tablet branch also hides the
        // action bar and applies HomeActivity.hideSystemUi.
        if (isTablet) {           
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);

            android.app.ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            
            topLayout = findViewById(R.id.top_relative_layout);
            // Loads the background drawable asynchronously with Glide. The layout shows the plain
            // settings colour while it loads or if loading fails, and gets the drawable once it is
            // ready.
            Glide.with(this)
                    .load(R.drawable.back1133)
                    .into(new CustomTarget() {
                        @Override
                        public void onLoadStarted(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(
                                    TvSeriesOneActivity.this,
                                    R.color.colorSettingBackground));
                        }

                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            Drawable top_background = (Drawable) resource;
                            topLayout.setBackground(top_background);
                        }

                        // Left empty, so whatever background was last applied stays on the layout
                        // when the load is cleared.
                        @Override
                        public void onLoadCleared(Drawable drawable) {

                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesOneActivity.this, R.color.colorSettingBackground));
                        }

            });

        } catch (Exception e4) {
            // If setting up the load throws, the layout falls back to the plain colour.
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e4.printStackTrace();
        }
        movieName = findViewById(R.id.movie_name_is);
        genre = findViewById(R.id.genre);
        age = findViewById(R.id.age);
        year = findViewById(R.id.year);
        length = findViewById(R.id.length);
        ratingBar = findViewById(R.id.rating_bar);
        director = findViewById(R.id.director);
        actors = findViewById(R.id.actors);
        description = findViewById(R.id.description);
        poster = findViewById(R.id.poster);
        // Starts the backing list empty before the adapter is built over it.
        seriesList.clear();
        groupInfoLayout = findViewById(R.id.group_info_layout);
        channelsCategory = findViewById(R.id.channels_category);
        categoryReady = false;

        // A new history store is opened for each activity instance, while the favourites store is
        // shared through the static field.
        historyStore = new HistoryDb(this);
        if (favouritesDb == null) {
            favouritesDb = new FavouritesDb(this);
        }
        // Fills the favourite id list before the grid adapter is created, and passes "no" so that
        // no refresh is attempted yet.
        updateFavouriteIds("no");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        try {
            dateTimeText = findViewById(R.id.vod_date_time);

            Calendar calendar = Calendar.getInstance();

            // The clock text is the time followed by " | " and the full weekday and date;
            // clockRunnable rebuilds it every 20 s.
            SimpleDateFormat simpleDateFormatHour = new SimpleDateFormat("HH:mm");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String dateAndTime = simpleDateFormatHour.format(calendar.getTime()) + " | " + simpleDateFormat.format(calendar.getTime());
            dateTimeText.setText(dateAndTime);
            new Handler().postDelayed(clockRunnable, 20000);
        } catch (Exception e5) {
            e5.printStackTrace();
        }
        horizontalScroll = findViewById(R.id.hor_scroll_view);

        sampleSelectionImg = findViewById(R.id.sample_selection_img);
        sampleImg = findViewById(R.id.sample_img);
        searchBtn = findViewById(R.id.search_btn);
        sortBtn = findViewById(R.id.sort_btn);
        // Search and sort stay hidden while the category list has focus; they appear 700 ms after
        // moving right into the grid.
        searchBtn.setVisibility(View.INVISIBLE);
        sortBtn.setVisibility(View.INVISIBLE);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
        catList = findViewById(R.id.cat_list);
        vodChanList = findViewById(R.id.vod_chan_list);
        channelsCount = findViewById(R.id.channels_count);

        // Back in the grid scrolls the container left to the categories and hides the group info.
        // It returns false, so the same key event still reaches onKeyDown, which sees
        // returnToCategories and consumes it instead of closing the screen.
        vodChanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    returnToCategories = true;
                    horizontalScroll.setSmoothScrollingEnabled(true);
                    horizontalScroll.arrowScroll(View.FOCUS_LEFT);
                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        catList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Right arrow on the category list jumps to the first grid item, scrolls the
                // container right and shows the group info. It returns false, so the list's own
                // focus handling still runs.
                if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        Log.d(TAG, "onKey: calls");
                        vodChanList.setSelection(0);
                        vodChanList.requestFocus();

                        horizontalScroll.setSmoothScrollingEnabled(true);
                        horizontalScroll.arrowScroll(View.FOCUS_RIGHT);
                        if (groupInfoLayout != null) {
                            groupInfoLayout.setVisibility(View.VISIBLE);
                        }

                        // The 700 ms delay shows search and sort only after the scroll into the
                        // grid has had time to run.
                        final Handler handler12 = new Handler();
                        handler12.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (searchBtn != null && sortBtn != null) {
                                    searchBtn.setVisibility(View.VISIBLE);
                                    sortBtn.setVisibility(View.VISIBLE);
                                }
                            }
                    },700);

                    // After 500 ms this starts the same series-info loop as a grid selection; if a
                    // loop is already pending it only moves the timestamp forward.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                if (sampleSelectionImg.getVisibility() == View.VISIBLE) {
                                    lastChannelTouch = SystemClock.uptimeMillis();
                                } else {
                                    channelInfoHidden = false;
                                    new Handler().postDelayed(channelLoadRunnable, 100);
                                    lastChannelTouch = SystemClock.uptimeMillis();
                                    sampleSelectionImg.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e14) {
                                e14.printStackTrace();
                            }
                        }
                    }, 500);
                } catch (Exception e15) {
                    e15.printStackTrace();
                }
                }
                return false;
            }
        });

        // Whenever the categories regain focus, the grid-only controls and the group info are
        // hidden again.
        catList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                    searchBtn.setVisibility(View.INVISIBLE);
                    sortBtn.setVisibility(View.INVISIBLE);
                }
            }
        });

        
        // Explicit focus links make left and right arrows move between the two panes.
        catList.setNextFocusRightId(R.id.vod_chan_list);
        vodChanList.setNextFocusLeftId(R.id.cat_list);


        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            // The rows come from MediaLists.getSeriesGroupNames, and their order has to match the
            // fixed row numbering: 0 all, 1 favourites, 2 history, then one row per seriesGroups
            // entry.
            CategoryLabelTvAdapter adapter = new CategoryLabelTvAdapter(TvSeriesOneActivity.this, MediaLists.getSeriesGroupNames());
            catList.setAdapter(adapter);
        } else {
            StringListAdapter adapter = new StringListAdapter(TvSeriesOneActivity.this, MediaLists.getSeriesGroupNames());
            catList.setAdapter(adapter);
        }

        catList.requestFocus();
        // Row 3 is seriesGroups entry 0, which is the category loaded into the grid just below, so
        // the highlighted row and the grid contents agree at start.
        catList.setSelection(3);

        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            seriesAdapter = new MovieAdapter(this, R.layout.category_text_item_androidtv, seriesList);
        } else {
            seriesAdapter = new MovieAdapter(this, R.layout.category_text_item95, seriesList);
        }

        try {
            // Loads the first server category directly on the UI thread, sorted by the saved
            // preference; an empty seriesGroups throws here and is caught.
            Category2 category = MediaLists.seriesGroups.get(0);


            seriesList.addAll(category.series);

            applySortOrder(false);

            seriesAdapter.notifyDataSetChanged();
            vodChanList.setAdapter(seriesAdapter);
            vodChanList.setSelection(0);
        } catch (Exception e11) {
            e11.printStackTrace();
        }

        try {
            itemCount = seriesList.size();
            if (channelsCount != null) {
                channelsCount.setText("1 / " + itemCount);
            }
        } catch (Exception e12) {
            e12.printStackTrace();
        }

        // Besides updating the header, this starts the debounced category load. Row 1 is labelled
        // "Favourite" whatever text its row view holds.
        catList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    longPressed = false;
                    TextView mLabel = view.findViewById(R.id.label);
                    if (mLabel != null && channelsCategory != null) {
                        if (position == 1) {
                            channelsCategory.setText("Group" + "  " + "|" + " " + " " + "Favourite");
                        } else {
                            channelsCategory.setText("Group" + "  " + "|" + " " + " " + mLabel.getText().toString());
                        }
                    }

                    // The first selection after onCreate only sets categoryReady below. Later ones
                    // record the row and either extend a pending wait or start a new polling loop
                    // by showing sampleImg and posting categoryLoadRunnable.
                    if (categoryReady) {
                        selectedGroup = position;
                        if (sampleImg.getVisibility() == View.VISIBLE) {
                            lastCategoryTouch = SystemClock.uptimeMillis();
                        } else {
                            sampleHidden = false;
                            new Handler().postDelayed(categoryLoadRunnable, 100);
                            lastCategoryTouch = SystemClock.uptimeMillis();
                            sampleImg.setVisibility(View.VISIBLE);
                        }
                    }
                    // Selecting a category also clears longPressed and hides the grid-only
                    // buttons.
                    categoryReady = true;
                    searchBtn.setVisibility(View.INVISIBLE);
                    sortBtn.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Opens the detail screen for the clicked series, passing its name, cover, release date,
        // rating, trailer and id as extras; the result comes back through onActivityResult with
        // IPTV_REQUEST.
        vodChanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View source, int pos, long id) {
                try {
                    // The long-click listener returns false, so the same press can still reach
                    // this listener on release; longPressed stops the detail screen from opening
                    // while the dialog is up.
                    if (!longPressed) {
                        ExtraInfo tvChnl = seriesList.get(pos);
                        Intent intent = new Intent(TvSeriesOneActivity.this, TvSeriesM3uDetailActivity.class);
                        intent.putExtra("seriesName",tvChnl.name);
                        intent.putExtra("seriesImage",tvChnl.cover);
                        intent.putExtra("releaseDate", tvChnl.releaseDate);
                        intent.putExtra("seriesRating", tvChnl.rating);
                        intent.putExtra("youtube", tvChnl.youtubeTrailer);
                        intent.putExtra("series_stream_id", tvChnl.seriesId);
                        startActivityForResult(intent, IPTV_REQUEST);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Builds one of three dialogs. In history mode it offers removal from history, in
        // favourites mode removal from favourites, and otherwise an add or remove toggle depending
        // on whether the id is already stored.
        vodChanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View source, int pos, long id) {
                Dialog dialog;
                Button no;

                longPressed = true;

                // The mode is read once here, when the press happens, and decides which dialog is
                // built.
                boolean isHistoryList = historyMode;

                final ExtraInfo selectedChannel = seriesList.get(pos);
                if (isHistoryList) {
                    if (selectedChannel == null) {
                        return false;
                    }
                    final Dialog dialog2 = new Dialog(TvSeriesOneActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                    dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog2.setContentView(dialogView);
                    try {
                        dialog2.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e13) {
                        e13.printStackTrace();
                    }
                    TextView historyText = dialogView.findViewById(R.id.history_text);
                    Button yes = dialogView.findViewById(R.id.dialog_yes);
                    Button no2 = dialogView.findViewById(R.id.dialog_no);
                    // Not cancelable, so only the two buttons close it, and both clear longPressed
                    // on the way out.
                    dialog2.setCancelable(false);
                    historyText.setText(getResources().getString(R.string.do_you_want_to_delete) + selectedChannel.name + getResources().getString(R.string.from_history));
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Removes the prefixed id and rebuilds the history list in the
                                // same reverse order as the group load, then resets the counter to
                                // 1.
                                historyStore.removeSeriesHistory(AppConfig2.serverUser + selectedChannel.seriesId);
                                seriesList.clear();
                                Vector<String> hist = historyStore.getSeriesHistory();
                                for (int i = hist.size() - 1; i >= 0; i--) {
                                    String hist_id = hist.get(i);
                                    try {
                                        if (hist_id.startsWith(AppConfig2.serverUser)
                                                && ExtraInfo.seriesById.get(hist_id.substring(AppConfig2.serverUser.length())) != null) {
                                            seriesList.add(ExtraInfo.seriesById.get(hist_id.substring(AppConfig2.serverUser.length())));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                seriesAdapter.notifyDataSetChanged();
                                vodChanList.invalidate();
                                catList.clearFocus();
                                try {
                                    itemPosition = 1;
                                    itemCount = seriesList.size();
                                    if (channelsCount != null) {
                                        channelsCount.setText(itemPosition + " / " + itemCount);
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                longPressed = false;
                                if (dialog2 != null && dialog2.isShowing()) {
                                    dialog2.dismiss();
                                }
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }
                    });
                    no2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                longPressed = false;
                                if (dialog2 != null && dialog2.isShowing()) {
                                    dialog2.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Both branches leave their dialog in dialog so that a single show() call
                    // below covers both.
                    dialog = dialog2;
                } else {
                    if (selectedChannel == null) {
                        return false;
                    }
                    dialog = new Dialog(TvSeriesOneActivity.this);
                    View dialogView2 = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView2);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e6) {
                        e6.printStackTrace();
                    }
                    TextView favText = dialogView2.findViewById(R.id.fav_text);
                    Button yes2 = dialogView2.findViewById(R.id.dialog_okay);
                    no = dialogView2.findViewById(R.id.dialog_cancel);
                    // Saved in the field because the button listeners run later and read
                    // selectedSeriesId rather than the local selectedChannel.
                    selectedSeriesId = selectedChannel.seriesId;
                    boolean isFavouriteList = favouriteMode;
                    dialog.setCancelable(false);
                    // In the favourites list every long press offers removal, because each shown
                    // item is already a favourite.
                    if (isFavouriteList) {
                        favText.setText(getResources().getString(R.string.do_you_want_to_remove) + selectedChannel.name + getResources().getString(R.string.from_favourites));
                        yes2.setText(getResources().getString(R.string.remove));
                        final Dialog finalDialog = dialog;
                        yes2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // After removal the favourites list and the shared id list are
                                    // rebuilt with the same prefix filtering as the group load, so
                                    // the removed item leaves the grid at once.
                                    favouritesDb.removeSeriesFavourite(AppConfig2.serverUser + selectedSeriesId);
                                    seriesList.clear();
                                    MediaLists.recordNames.clear();
                                    Vector<String> fav_series = favouritesDb.getSeriesFavourites();
                                    for (String fav_id : fav_series) {
                                        try {
                                            if (fav_id.startsWith(AppConfig2.serverUser)
                                                    && ExtraInfo.seriesById.get(fav_id.substring(AppConfig2.serverUser.length()))
                                                    != null) {
                                                seriesList.add(ExtraInfo.seriesById.get(fav_id.substring(AppConfig2.serverUser.length())));
                                                MediaLists.recordNames.add(ExtraInfo.seriesById.get(fav_id.substring(AppConfig2.serverUser.length())).seriesId);
                                            }
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                    Log.d(TAG, "onClick: " + seriesList.size());
                                    seriesAdapter.notifyDataSetChanged();
                                    vodChanList.invalidate();
                                    catList.clearFocus();
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                    try {
                                        itemPosition = 1;
                                        itemCount = seriesList.size();
                                        if (channelsCount != null) {
                                            channelsCount.setText(itemPosition + " / " + itemCount);
                                        }
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                    }
                                } catch (Exception e4) {
                                    e4.printStackTrace();
                                }
                                longPressed = false;
                                if (finalDialog.isShowing()) {
                                    finalDialog.dismiss();
                                }
                            }
                        });
                        final Dialog finalDialog2 = dialog;
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressed = false;
                                    if (finalDialog2.isShowing()) {
                                        finalDialog2.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {

                        // The label is chosen from the stored favourites when the dialog opens;
                        // the OK handler checks again when clicked and toggles on what is stored
                        // at that moment.
                        Vector<String> fav_ids = favouritesDb.getSeriesFavourites();
                        if (fav_ids.contains(AppConfig2.serverUser + selectedSeriesId)) {
                            favText.setText(getResources().getString(R.string.do_you_want_to_remove) + selectedChannel.name + getResources().getString(R.string.from_favourites));
                            yes2.setText(getResources().getString(R.string.remove));
                        } else {
                            favText.setText(getResources().getString(R.string.do_you_want_to_add) + selectedChannel.name + getResources().getString(R.string.to_favourite));
                            yes2.setText(getResources().getString(R.string.add));
                        }
                        final Dialog finalDialog3 = dialog;
                        yes2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Vector<String> fav_ids = favouritesDb.getSeriesFavourites();
                                if (fav_ids.contains(AppConfig2.serverUser + selectedSeriesId)) {
                                    favouritesDb.removeSeriesFavourite(AppConfig2.serverUser + selectedSeriesId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                } else {
                                    favouritesDb.addSeriesFavourite(AppConfig2.serverUser + selectedSeriesId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }
                                // Refreshes the favourite id list and redraws the grid; the list
                                // itself stays the same because this branch is not showing
                                // favourites.
                                updateFavouriteIds("yes");
                                longPressed = false;
                                if (finalDialog3.isShowing()) {
                                    finalDialog3.dismiss();
                                }
                            }
                        });
                        final Dialog finalDialog4 = dialog;
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressed = false;
                                    if (finalDialog4.isShowing()) {
                                        finalDialog4.dismiss();
                                    }
                                } catch (Exception e11) {
                                    e11.printStackTrace();
                                }
                            }
                        });
                    }
                }
                dialog.show();
                // Returning false lets the press go on to the click listener, which longPressed
                // then blocks.
                return false;
            }
        });

        // Grid selection starts or extends the series-info wait in the same way as the category
        // pane, and updates the counter; selecting position 4 shows "5 / itemCount".
        vodChanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (sampleSelectionImg.getVisibility() == View.VISIBLE) {
                        lastChannelTouch = SystemClock.uptimeMillis();
                    } else {
                        channelInfoHidden = false;
                        new Handler().postDelayed(channelLoadRunnable, 100);
                        lastChannelTouch = SystemClock.uptimeMillis();
                        sampleSelectionImg.setVisibility(View.VISIBLE);
                    }

                    try {
                        itemPosition = position+1;
                        if (channelsCount != null) {
                            channelsCount.setText(itemPosition + " / " + itemCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        
        // Mirrors the branches of categoryLoadRunnable but runs at once on click, without the 500
        // ms wait and without changing the header text; the two must stay in step if the row
        // numbering changes.
        catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View source, int pos, long id) {
                try {
                    selectedGroup = pos;
                    seriesList.clear();
                    if (pos == 0) {
                        new AllSeriesTask().execute(new String[0]);
                    } else if (pos == 1) {
                        MediaLists.recordNames.clear();
                        historyMode = false;
                        favouriteMode = true;
                        Vector<String> fav_series = favouritesDb.getSeriesFavourites();
                        for (String fav_id : fav_series) {
                            try {
                                if (fav_id.startsWith(AppConfig2.serverUser)
                                        && ExtraInfo.seriesById
                                        .get(fav_id.substring(AppConfig2.serverUser.length()))
                                        != null) {
                                    seriesList.add(ExtraInfo.seriesById
                                            .get(fav_id.substring(AppConfig2.serverUser.length()))
                                    );
                                    MediaLists.recordNames.add(ExtraInfo.seriesById
                                            .get(fav_id.substring(AppConfig2.serverUser.length())).seriesId
                                    );
                                }
                            } catch (Exception e5) {
                                e5.printStackTrace();
                            }
                        }
                        seriesAdapter.notifyDataSetChanged();
                        vodChanList.invalidate();
                        vodChanList.setSelection(0);
                    } else if (pos != 2) {
                        new CategorySeriesTask().execute(new String[0]);
                    } else {
                        historyMode = true;
                        favouriteMode = false;
                        Vector<String> hist_series = historyStore.getSeriesHistory();
                        for (int i = hist_series.size() - 1; i >= 0; i--) {
                            String hist_id = hist_series.get(i);
                            try {
                                if (hist_id.startsWith(AppConfig2.serverUser)
                                        && ExtraInfo.seriesById
                                        .get(hist_id.substring(AppConfig2.serverUser.length()))
                                        != null) {
                                    seriesList.add(ExtraInfo.seriesById
                                            .get(hist_id.substring(AppConfig2.serverUser.length()))
                                    );
                                }
                            } catch (Exception e6) {
                                e6.printStackTrace();
                            }
                        }
                        seriesAdapter.notifyDataSetChanged();
                        vodChanList.invalidate();
                        vodChanList.setSelection(0);
                    }

                    try {
                        itemCount = seriesList.size();
                        if (channelsCount != null) {
                            // Writes the current itemPosition; the task branches then overwrite
                            // this with "1 / n" when they finish.
                            channelsCount.setText(itemPosition + " / " + itemCount);
                        }
                    } catch (Exception e7) {
                        e7.printStackTrace();
                    }
                } catch (Exception e8) {
                    e8.printStackTrace();
                }
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press after leaving the grid is consumed here; the next one closes the
        // screen, and the call still falls through to super.onKeyDown below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (returnToCategories) {
                returnToCategories = false;
                return true;
            } else {
                finish();
            }
        } else {
            // A key whose code equals AppConfig2.apiPort acts as a favourite toggle for the
            // focused grid item, with the same rules as the long-press dialog but without a
            // dialog.
            if (keyCode == AppConfig2.apiPort) {
                try {
                    if (seriesList != null && vodChanList != null) {
                        // Uses the grid's selected position; when nothing is selected the lookup
                        // throws and is caught below.
                        final ExtraInfo selectedChannel = seriesList.get(vodChanList.getSelectedItemPosition());
                        if (selectedChannel != null) {
                            selectedSeriesId = selectedChannel.seriesId;
                            // In the favourites list the key always removes the item and rebuilds
                            // the list, resetting the counter to 1.
                            if (favouriteMode) {
                                favouritesDb.removeSeriesFavourite(AppConfig2.serverUser + selectedSeriesId);
                                seriesList.clear();
                                MediaLists.recordNames.clear();
                                Vector<String> fav_series = favouritesDb.getSeriesFavourites();
                                for (String fav_id : fav_series) {
                                    try {
                                        if (fav_id.startsWith(AppConfig2.serverUser)
                                                && ExtraInfo.seriesById.get(fav_id.substring(AppConfig2.serverUser.length())) != null) {
                                            seriesList.add(ExtraInfo.seriesById.get(fav_id.substring(AppConfig2.serverUser.length())));
                                            MediaLists.recordNames.add(ExtraInfo.seriesById.get(fav_id.substring(AppConfig2.serverUser.length())).seriesId);
                                        }
                                    } catch (Exception e5) {
                                        e5.printStackTrace();
                                    }
                                }
                                Log.d(TAG, "onClick: " + seriesList.size());
                                seriesAdapter.notifyDataSetChanged();
                                vodChanList.invalidate();
                                catList.clearFocus();
                                Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                try {
                                    itemPosition = 1;
                                    itemCount = seriesList.size();
                                    if (channelsCount != null) {
                                        channelsCount.setText(itemPosition + " / " + itemCount);
                                    }
                                } catch (Exception e6) {
                                    e6.printStackTrace();
                                }
                            } else {
                                // Elsewhere it adds or removes depending on whether the prefixed
                                // id is already stored, then refreshes the favourite id list.
                                Vector<String> fav_ids = favouritesDb.getSeriesFavourites();
                                if (fav_ids.contains(AppConfig2.serverUser + selectedSeriesId)) {
                                    favouritesDb.removeSeriesFavourite(AppConfig2.serverUser + selectedSeriesId);
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                } else {
                                    favouritesDb.addSeriesFavourite(AppConfig2.serverUser + selectedSeriesId);
                                    Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                }
                                updateFavouriteIds("yes");
                            }
                        }
                    }
                } catch (Exception e7) {
                    e7.printStackTrace();
                }
            }
        }
        // Reached for every key, including a handled favourite key and a back press that called
        // finish().
        return super.onKeyDown(keyCode, event);
       
    }

    /**
     * Searches all series in MediaLists.extras, whatever group is shown, for a case-insensitive
     * substring of the name; "war" matches "Star Wars" and "WARRIOR". An empty query leaves the
     * list untouched.
     */
    public final void filterSeriesByName(String query) {
        if (query.length() != 0) {
            seriesList.clear();
            Iterator it = MediaLists.extras.iterator();
            while (it.hasNext()) {
                ExtraInfo o = (ExtraInfo) it.next();
                if (o.name.toLowerCase().contains(query.toLowerCase())) {
                    seriesList.add(o);
                }
            }
            // The results are not sorted and the modes are not changed, so long-press behaviour
            // still follows the group that was shown before the search.
            seriesAdapter.notifyDataSetChanged();

            try {
                itemPosition = 1;
                itemCount = seriesList.size();
                if (channelsCount != null) {
                    channelsCount.setText(itemPosition+" / "+itemCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sorts seriesList in place by the option saved in shared preferences; the default option
     * leaves the loaded order unchanged. With update true it also redraws the grid and selects the
     * first item, and with false the caller does the refresh.
     */
    public final void applySortOrder(boolean update) {
        try {
            // The preference file and key are shared with showSortDialog, which writes the value
            // this method reads.
            String selectedSort = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE).getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            if (!selectedSort.equals("stb_series_sort_default")) {
                if (selectedSort.equals("stb_series_sort_latest")) {
                    Collections.sort(seriesList, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            int x = 0;
                            try {
                                ExtraInfo data1 = (ExtraInfo) o1;
                                ExtraInfo data2 = (ExtraInfo) o2;
                                // Newest first: both timestamps are parsed with "MM-dd-yyyy
                                // HH:mm:ss" and compared in reverse order. A missing value or a
                                // parse failure makes the pair compare as equal.
                                if (data1.lastModified != null && data2.lastModified != null) {
                                    DateFormat mSDF = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                                    x = mSDF.parse(data2.lastModified).compareTo(mSDF.parse(data1.lastModified));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return x;
                        }
                    });
                } else if (selectedSort.equals("stb_series_sort_rating")) {
                    Collections.sort(seriesList, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            int result = 0;
                            try {
                                ExtraInfo data1 = (ExtraInfo) o1;
                                ExtraInfo data2 = (ExtraInfo) o2;
                                // Ratings are compared as text, character by character, in
                                // descending order, so "9.5" sorts ahead of "10" because '9' is
                                // greater than '1'.
                                if (data1.rating != null && data2.rating != null) {
                                    result = data2.rating.compareToIgnoreCase(data1.rating);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return result;
                        }
                    });
                } else if (selectedSort.equals("stb_series_sort_ascending")) {
                    Collections.sort(seriesList, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            int result = 0;
                            try {
                                ExtraInfo data1 = (ExtraInfo) o1;
                                ExtraInfo data2 = (ExtraInfo) o2;
                                // A-to-Z by name ignoring case; a missing name makes the pair
                                // compare as equal, and Collections.sort is stable, so equal items
                                // keep their loaded order.
                                if (data1.name != null && data2.name != null) {
                                    result = data1.name.compareToIgnoreCase(data2.name);
                                }
                                
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return result;
                        }
                    });
                } else if (selectedSort.equals("stb_series_sort_descending")) {
                    Collections.sort(seriesList, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            int result = 0;
                            try {
                                ExtraInfo data1 = (ExtraInfo) o1;
                                ExtraInfo data2 = (ExtraInfo) o2;
                                if (data1.name != null && data2.name != null) {
                                    // Z-to-A by name, with the operands reversed compared with the
                                    // ascending case.
                                    result = data2.name.compareToIgnoreCase(data1.name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return result;
                        }
                    });
                }
            }

            // Callers that reload a group pass false and refresh on their own, while the sort
            // dialog passes true so the visible grid changes at once.
            if (update) {
                
                seriesAdapter.notifyDataSetChanged();
                vodChanList.invalidate();
                vodChanList.setSelection(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the clock text and posts itself again every 20 s until destroyed is set. An
     * exception stops the cycle because the repost is inside the try.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                Calendar calendar = Calendar.getInstance();

                SimpleDateFormat simpleDateFormatHour = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                String dateAndTime = simpleDateFormatHour.format(calendar.getTime()) + " | " + simpleDateFormat.format(calendar.getTime());
                if (dateTimeText != null) {
                    dateTimeText.setText(dateAndTime);
                }
                if (!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("Taylor", "Exception in setTime");
            }

        }
    };

    @Override
    public void attachBaseContext(Context newBase) {
        // Every context this activity uses, including the resources behind its strings, goes
        // through LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so that a clock update that is already queued runs once more
        // but does not repost.
        destroyed = true;
        super.onDestroy();
    }

    public void hideLoadingIndicator() {
        try {
            // The indicator view is looked up on every call; if the layout has no such view the
            // exception is caught and logged.
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingIndicator() {
        try {
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the search dialog, using the TV layout when the device counts as TV. An empty field
     * shows a toast and keeps the dialog open; otherwise the dialog is dismissed and
     * filterSeriesByName replaces the grid contents.
     */
    public void showSearchDialog() {

        try {
            final Dialog dialog = new Dialog(TvSeriesOneActivity.this);

            View view;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.series_search_dialog_tv, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.series_search_dialog, null);
            }

            final EditText searchField = view.findViewById(R.id.search_et);
            Button yes = view.findViewById(R.id.search_ok_button);
            Button no = view.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ed) {
                ed.printStackTrace();
            }

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The empty check stops filterSeriesByName from being called with nothing to
                    // match.
                    if (searchField != null && searchField.getText().toString().isEmpty()) {
                        Toast.makeText(TvSeriesOneActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    filterSeriesByName(searchField.getText().toString());
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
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
     * Shows five checkboxes that act as a single choice. Each click unchecks the others and stores
     * the choice with commit(), which writes synchronously, so applySortOrder reads the new value
     * straight after it.
     */
    public final void showSortDialog() {

        try {
            final Dialog dialog = new Dialog(TvSeriesOneActivity.this, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialog.setContentView(R.layout.sort_option_dialog_tv);
            } else {
                dialog.setContentView(R.layout.sort_option_dialog);
            }
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ed) {
                ed.printStackTrace();
            }
            final CheckBox defaultCheckBox = dialog.findViewById(R.id.p1_checkbox);
            final CheckBox latestCheckBox = dialog.findViewById(R.id.p2_checkbox);
            final CheckBox rattingCheckBox = dialog.findViewById(R.id.p3_checkbox);
            final CheckBox ascendingCheckBox = dialog.findViewById(R.id.p4_checkbox);
            final CheckBox descendingCheckBox = dialog.findViewById(R.id.p5_checkbox);


            // Checks the box for the saved option; an unknown stored value leaves every box
            // unchecked.
            String selectedSort = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE).getString("stb_series_sort_Pref_name", "stb_series_sort_default");

            Log.d(TAG, "=>: " + selectedSort);
            if (selectedSort.equals("stb_series_sort_default")) {
                defaultCheckBox.setChecked(true);
            } else if (selectedSort.equals("stb_series_sort_latest")) {
                latestCheckBox.setChecked(true);
            } else if (selectedSort.equals("stb_series_sort_rating")) {
                rattingCheckBox.setChecked(true);
            } else if (selectedSort.equals("stb_series_sort_ascending")) {
                ascendingCheckBox.setChecked(true);
            } else if (selectedSort.equals("stb_series_sort_descending")) {
                descendingCheckBox.setChecked(true);
            }

            // Choosing the default only stores the preference. The current list keeps its present
            // order until the next group load, where applySortOrder then leaves it unsorted.
            defaultCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    latestCheckBox.setChecked(false);
                    rattingCheckBox.setChecked(false);
                    ascendingCheckBox.setChecked(false);
                    descendingCheckBox.setChecked(false);
                    SharedPreferences sharedPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor ed = sharedPref.edit();
                    ed.putString("stb_series_sort_Pref_name", "stb_series_sort_default");
                    ed.commit();
                }
            });

            latestCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    defaultCheckBox.setChecked(false);
                    rattingCheckBox.setChecked(false);
                    ascendingCheckBox.setChecked(false);
                    descendingCheckBox.setChecked(false);
                    SharedPreferences sharedPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor ed = sharedPref.edit();
                    ed.putString("stb_series_sort_Pref_name", "stb_series_sort_latest");
                    ed.commit();

                    // Re-sorts the list that is showing now and redraws the grid from its first
                    // item.
                    applySortOrder(true);
                }
            });

            rattingCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    defaultCheckBox.setChecked(false);
                    latestCheckBox.setChecked(false);
                    ascendingCheckBox.setChecked(false);
                    descendingCheckBox.setChecked(false);
                    SharedPreferences sharedPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor ed = sharedPref.edit();
                    ed.putString("stb_series_sort_Pref_name", "stb_series_sort_rating");
                    ed.commit();


                    applySortOrder(true);
                }
            });

            ascendingCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    defaultCheckBox.setChecked(false);
                    latestCheckBox.setChecked(false);
                    rattingCheckBox.setChecked(false);
                    descendingCheckBox.setChecked(false);
                    SharedPreferences sharedPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor ed = sharedPref.edit();
                    ed.putString("stb_series_sort_Pref_name", "stb_series_sort_ascending");
                    ed.commit();

                    applySortOrder(true);
                }
            });

            descendingCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    defaultCheckBox.setChecked(false);
                    latestCheckBox.setChecked(false);
                    rattingCheckBox.setChecked(false);
                    ascendingCheckBox.setChecked(false);
                    SharedPreferences sharedPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor ed = sharedPref.edit();
                    ed.putString("stb_series_sort_Pref_name", "stb_series_sort_descending");
                    ed.commit();
                    applySortOrder(true);
                }
            });

            // Unlike the favourite and history dialogs, this one can be closed with back or an
            // outside tap, since each choice is stored as soon as it is clicked.
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
