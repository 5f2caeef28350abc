/*
 * Shows a two-pane browser of series: a category list whose first two rows are favourites and
 * history, and a grid of the chosen category's items. Each category click fills two shared
 * vectors: displayedSeries, which the grid adapter shows and which sorting and searching rewrite,
 * and allSeries, the unfiltered copy that searching reads from. A grid click records the item in
 * history and starts one of three player activities with request code 99, and onActivityResult
 * then reloads the favourites. A long press opens a dialog that removes the item from history, or
 * adds or removes it as a favourite. Both stores hold keys made of AppConfig2.serverUser followed
 * by the item title, and the part after that prefix is looked up in ListItem.itemsById to get the
 * item back.
 */
package com.dalvaria.bobplayerdk.M3uVod;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.AppConfig2;
import app.util.LocaleHelper;
import app.ui.MediaLists;
import app.adapters.CategoryLabelMobileAdapter;
import app.model.ChannelGroup;
import app.model.ListItem;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.ui2.SeriesAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvaria.bobplayerdk.ExoMoviesMobilePlayerActivity;
import com.dalvaria.bobplayerdk.HomeActivity;
import com.dalvaria.bobplayerdk.IjkSeriesMobilePlayerActivity;
import com.dalvaria.bobplayerdk.VlcPlayer.VlcMobileTvSeriesPlayerActivity;
import com.playsupremetvapk.live.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Every list-changing path clears or rebuilds displayedSeries and allSeries first, then calls
 * adapter.notifyDataSetChanged and vodGrid.invalidate, then resets the position counter text.
 */
public class M3uTvSeriesMobileActivity  extends AppCompatActivity {

    public ListView categoryList;
    public GridView vodGrid;
    /**
     * Created in onCreate over displayedSeries; code that changes that vector calls
     * notifyDataSetChanged on this adapter so the grid redraws.
     */
    public SeriesAdapter adapter;
    /**
     * Size of displayedSeries when the list was last rebuilt; it is the right-hand number of the
     * "position / count" counter, and grid selection reuses it without recounting.
     */
    public int channelCount;
    public TextView channelsCountText;
    /**
     * Set in onDestroy; clockUpdater checks it so that it stops posting itself once the activity
     * is gone.
     */
    public boolean destroyed;
    /**
     * Created in onCreate; addToHistory checks it for null before use.
     */
    public HistoryDb historyStore;

    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    /**
     * True only while the history row (position 1) is shown; the grid long-press handler uses it
     * to choose between the history dialog and the favourites dialog.
     */
    public boolean showingHistory = false;

    /**
     * What the grid shows. sortSeries and filterSeries reorder or narrow this vector only, never
     * allSeries.
     */
    public Vector<ListItem> displayedSeries = new Vector<>();
    /**
     * The whole current category. filterSeries always searches this vector, so a second search is
     * not limited to the results of the first. It is never sorted, so search results come back in
     * the category's original order.
     */
    public Vector<ListItem> allSeries = new Vector<>();

    /**
     * Set by a grid long press so the click that can follow it does not start playback; cleared by
     * the dialog buttons and by any category selection.
     */
    public boolean clickBlocked = false;
    /**
     * True only while the favourites row (position 0) is shown; onActivityResult and the
     * long-press dialog branch on it.
     */
    public boolean favouritesMode = false;
    /**
     * Static, so it is shared by every instance of this activity; onCreate creates it only when it
     * is still null.
     */
    public static FavouritesDb favouritesDb;
    /**
     * Title of the most recently long-pressed item; the favourites dialog's button listeners read
     * it later to build the store key.
     */
    public String selectedName = "";
    /**
     * One-based index of the selected grid item, shown as the left side of the counter. Grid
     * selection sets it, and list rebuilds reset it to 1.
     */
    public int currentPosition = 0;
    /**
     * Sent as the mYear extra by playSeries; this class never assigns it after initialisation.
     */
    public String year = "";

    //region SortRegion
    public Button sortButton;
    /**
     * Read by the search button handler. Its text is trimmed before it is checked and before it is
     * passed to filterSeries.
     */
    public EditText searchEditText;
    public ImageButton searchButton;

    //endregion SortRegion

    //region setTimer
    public TextView dateTimeText;
    public RelativeLayout topLayout;
    /**
     * Rewrites the clock text and then posts itself again after 20000 ms on a new main-thread
     * Handler, so the minutes shown are at most 20 seconds behind.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                // The formatters use the default locale, so the day and month names follow the
                // device language. They are rebuilt on every run.
                SimpleDateFormat currentLocalTime = new SimpleDateFormat("HH:mm");
                SimpleDateFormat currentLocalDay = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeText != null) {
                    dateTimeText.setText(currentLocalTime.format(cal.getTime()) + " | " + currentLocalDay.format(cal.getTime()));
                }
                // After onDestroy sets the flag, a run that is already posted still updates the
                // text once but does not post another run, so the chain ends.
                if(!destroyed)
                    new Handler().postDelayed(clockUpdater, 20000);

            } catch (Exception e) {
                // The repost sits inside this try, so any exception thrown before it stops the
                // clock for good.
                Log.d("Tomas", "Exception in setTime");
            }
        }
    };
    //endregion

    //region LifeCycle
    @Override
    public void onActivityResult(int req, int res, Intent data) {
        // Every player is started with request code 99. The result code and the returned data are
        // ignored, and the favourites are re-read from the store after each return.
        super.onActivityResult(req, res, data);
        Log.d("M3uTvSeriesMobileA", "onActivityResult req=" + req + ", res=" + res);
        if (req ==99) {
            try {
                // When the favourites row is showing, the grid list itself is rebuilt from the
                // store. Otherwise only the shared title list is refreshed and the grid is
                // notified.
                if (favouritesMode) {
                    displayedSeries.clear();
                    allSeries.clear();
                    // Shared static list of the current favourite titles. It is rebuilt in step
                    // with the two vectors, so it matches what the favourites grid shows.
                    MediaLists.recordNames.clear();
                    for (String chNo : favouritesDb.getSeriesFavourites()) {
                        try {
                            // Only keys that start with the current serverUser count, and the rest
                            // of the key is the lookup id. For example, with serverUser "u1", the
                            // key "u1Show" looks up "Show", and "u2Show" is skipped.
                            if (chNo.startsWith(AppConfig2.serverUser)) {
                                    // Stored favourites whose item is not in itemsById are left
                                    // out of the grid, but they stay in the store.
                                    if(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())) !=null) {
                                        displayedSeries.add(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())));
                                        allSeries.add(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())));
                                        MediaLists.recordNames.add(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())).title);
                                    }
                                }
                        } catch (Exception e) {
                            // The try around each entry means one bad key only drops that entry,
                            // not the whole list.
                            e.printStackTrace();
                        }
                    }
                    Log.d("M3uTvSeriesMobileA", "onClick: " + displayedSeries.size());
                    adapter.notifyDataSetChanged();
                    vodGrid.invalidate();

                    // Clearing focus from the category list leaves it free to move elsewhere after
                    // the rebuild.
                    categoryList.clearFocus();

                    try {
                        // The counter restarts at 1 whatever the size, so an empty favourites list
                        // shows "1 / 0".
                        currentPosition = 1;
                        channelCount = displayedSeries.size();
                        if (channelsCountText != null)
                            channelsCountText.setText(currentPosition + " / " + channelCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        refreshFavourites("yes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //region AcquireScreenSize
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        Log.d("M3uTvSeriesMobileA", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        //endregion
        setContentView(R.layout.activity_m3u_tv_series_mobile);

        //region WindowFlags
        if (isTablet) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            // getActionBar returns the platform action bar, which can be null under an AppCompat
            // theme, hence the check.
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {

            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        //endregion
        //region BackgroundChange
        try {
            // topLayout is assigned before the Glide call so that the catch block below can still
            // set the fallback colour on it.
            topLayout = this.findViewById(R.id.top_relative_layout);
            // Glide loads the drawable resource into PicassoTarget, which puts it on topLayout.
            // While the load runs, and if it fails, the target shows a solid colour instead.
            Glide.with(M3uTvSeriesMobileActivity.this)
                    .load(Integer.valueOf(R.drawable.time_format_background))
                    .into(new PicassoTarget());
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        //endregion

        //region InitializeInfoItems
        TextView movieName = findViewById(R.id.movie_name_is);
        TextView genreText = findViewById(R.id.genre);
        TextView ageText = findViewById(R.id.age);
        TextView yearText = findViewById(R.id.year);
        TextView lengthText = findViewById(R.id.length);
        RatingBar ratingBar = findViewById(R.id.rating_bar);
        TextView directorText = findViewById(R.id.director);
        TextView actorText = findViewById(R.id.actors);
        TextView descriptionText = findViewById(R.id.description);
        ImageView posterImage = findViewById(R.id.poster);
        //endregion

        //region InitializeVariables

        displayedSeries.clear();
        allSeries.clear();
        historyStore = new HistoryDb(this);
        if(favouritesDb == null)
            favouritesDb = new FavouritesDb(this);
        // "no" is passed because the adapter does not exist yet; with "yes" the notify call would
        // throw on the null adapter, and only the catch in refreshFavourites would stop it.
        refreshFavourites("no");

        // Keeps the soft keyboard hidden at start even though the layout has a search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //endregion

        //region initTimer
        try {
            // The clock text is filled at once here, because clockUpdater's first run happens only
            // 20 seconds later.
            dateTimeText = findViewById(R.id.vod_date_time);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat currentLocalTime = new SimpleDateFormat("HH:mm");
            SimpleDateFormat currentLocalDay = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeText.setText(currentLocalTime.format(cal.getTime()) + " | " + currentLocalDay.format(cal.getTime()));
            // Starts the self-posting clockUpdater chain.
            new Handler().postDelayed(clockUpdater, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //endregion

        //region InitialiseOtherWidgets
        categoryList = findViewById(R.id.cat_list);
        vodGrid = findViewById(R.id.vod_chan_list);
        channelsCountText = findViewById(R.id.channels_count);
        //endregion

        //region InitializeControls
        vodGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                }
                return false;
            }
        });

        //endregion

        //region DefaultSettings
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        vodGrid.setNextFocusLeftId(R.id.cat_list);
        // Row n of this list, for n of 2 or more, maps to historyEntries index n - 2. Rows 0 and 1
        // are handled as favourites and history in the click listener below.
        CategoryLabelMobileAdapter Cadapter = new CategoryLabelMobileAdapter(this, MediaLists.getHistoryNames());
        categoryList.setAdapter(Cadapter);
        categoryList.requestFocus();
        // Selection 2 is the first real category, which matches historyEntries.get(0) loaded just
        // below.
        categoryList.setSelection(2);
        displayedSeries.clear();
        allSeries.clear();
        // The first group is loaded and sorted before the adapter exists, so sortSeries(false)
        // skips the notify step and the adapter simply starts with the sorted order.
        ChannelGroup h0 = MediaLists.historyEntries.get(0);
        displayedSeries.addAll(h0.items);
        allSeries.addAll(h0.items);
        sortSeries(false);
        // The adapter is given displayedSeries; later code changes that vector and then calls
        // notifyDataSetChanged rather than building a new adapter.
        adapter = new SeriesAdapter(this, R.layout.category_text_item96, displayedSeries);
        adapter.notifyDataSetChanged();
        vodGrid.setAdapter(adapter);
        //endregion

        //region ItemClicks
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                try {
                    // Both vectors are emptied before any branch runs, so each branch, and the
                    // loader's onPreExecute, fills them from scratch.
                    displayedSeries.clear();
                    allSeries.clear();
                    // Favourites keep the store's order and are never sorted. The shared title
                    // list is rebuilt together with the vectors.
                    if (position == 0) {
                        MediaLists.recordNames.clear();
                        showingHistory = false;
                        favouritesMode = true;
                        for (String chNo : favouritesDb.getSeriesFavourites()) {
                            try {
                                if (chNo.startsWith(AppConfig2.serverUser)) {
                                    if(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())) !=null) {
                                        displayedSeries.add(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())));
                                        allSeries.add(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())));
                                        MediaLists.recordNames.add(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())).title);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        vodGrid.invalidate();
                        vodGrid.setSelection(0);
                    } else if (position == 1) {
                        // History entries are read from the end back to the start, so the last
                        // stored key shows first: a store of [A, B, C] gives the grid C, B, A.
                        // History is not sorted either.
                        showingHistory = true;
                        favouritesMode = false;
                        Vector<String> historyVector = historyStore.getSeriesHistory();
                        for (int i=historyVector.size()-1;i>=0;i--) {
                            String chNo = (String) historyVector.get(i);
                            try {
                                if (chNo.startsWith(AppConfig2.serverUser)) {
                                    if(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())) !=null) {
                                        displayedSeries.add(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())));
                                        allSeries.add(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        vodGrid.invalidate();
                        vodGrid.setSelection(0);
                    } else {
                        // AsyncTask runs onPreExecute on this thread before execute returns, so
                        // the vectors are already filled when the counter below reads their size.
                        // The grid is only notified later, in onPostExecute.
                        CategoryLoader loader = new CategoryLoader(position);
                        loader.execute();
                    }
                    // Unlike the other rebuild paths, this one keeps currentPosition as it was, so
                    // only the count changes.
                    try {
                        channelCount = displayedSeries.size();
                        if (channelsCountText != null)
                            channelsCountText.setText(currentPosition + " / " + channelCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                try {

                    // Any category selection clears clickBlocked, so a grid click is allowed again
                    // after leaving a long press.
                    clickBlocked = false;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        vodGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A click that comes with or after a long press is dropped until a dialog
                    // button or a category selection clears the flag.
                    if (clickBlocked) return;
                    // The position indexes displayedSeries directly. An out-of-range index is
                    // caught by the outer catch, and a null entry shows a toast instead.
                    ListItem selectedItem = displayedSeries.get(position);
                    if (selectedItem != null) {
                        playSeries(selectedItem, position);
                    } else {
                        Toast.makeText(M3uTvSeriesMobileActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        vodGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
                // The listener below returns false, so the press is not consumed and a click may
                // also arrive; the flag keeps that click from starting playback.
                clickBlocked = true;
                if (showingHistory) {
                    final ListItem clickedItem = displayedSeries.get(pos);
                    if (clickedItem == null)
                        return false;

                    //region HistoryDialog
                    final Dialog historyDialog = new Dialog(M3uTvSeriesMobileActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    // Inflated with no parent, because the view becomes the dialog's whole
                    // content.
                    @SuppressLint("InflateParams") View historyView = inflater.inflate(R.layout.app_history_dialog, null);
                    historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    historyDialog.setContentView(historyView);
                    try {
                        historyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView histtoryText = (TextView) historyView.findViewById(R.id.history_text);
                    Button yesButton = (Button) historyView.findViewById(R.id.dialog_yes);
                    Button noButton = (Button) historyView.findViewById(R.id.dialog_no);
                    // The dialog cannot be cancelled, so only its two buttons close it, and each
                    // of them clears clickBlocked.
                    historyDialog.setCancelable(false);

                    histtoryText.setText("Do you want to delete " + clickedItem.title + " from history?");
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The key is built as serverUser plus title, the same form
                                // addToHistory writes. The history list is then rebuilt in reverse
                                // order, as for a click on row 1.
                                historyStore.removeSeriesHistory(AppConfig2.serverUser + clickedItem.title);
                                displayedSeries.clear();
                                allSeries.clear();
                                Vector<String> historyVector = historyStore.getSeriesHistory();
                                for (int i=historyVector.size()-1;i>=0;i--) {
                                    String chNo = (String) historyVector.get(i);
                                    try {
                                        if (chNo.startsWith(AppConfig2.serverUser)) {
                                            if(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())) !=null) {
                                                displayedSeries.add(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())));
                                                allSeries.add(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())));
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                vodGrid.invalidate();
                                categoryList.clearFocus();
                                try {
                                    // The counter is reset to "1 / new size" after the deletion.
                                    currentPosition = 1;
                                    channelCount = displayedSeries.size();
                                    if (channelsCountText != null)
                                        channelsCountText.setText(currentPosition + " / " + channelCount);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                 clickBlocked = false;

                                if(historyDialog!=null && historyDialog.isShowing())
                                    historyDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                clickBlocked = false;
                                if(historyDialog!=null && historyDialog.isShowing())
                                    historyDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    //endregion
                    historyDialog.show();
                } else {
                    final ListItem clickedItem = displayedSeries.get(pos);
                    if (clickedItem == null)
                        return false;
                    //region FavouriteDialog
                    final Dialog favDialog = new Dialog(M3uTvSeriesMobileActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    @SuppressLint("InflateParams") View favView = inflater.inflate(R.layout.app_fav_dialog, null);
                    favDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    favDialog.setContentView(favView);
                    try {
                        favDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView favText = (TextView) favView.findViewById(R.id.fav_text);
                    Button yesButton = (Button) favView.findViewById(R.id.dialog_okay);
                    Button noButton = (Button) favView.findViewById(R.id.dialog_cancel);
                    // Kept in a field because the button listeners run later and build the store
                    // key from it.
                    selectedName = clickedItem.title;
                    // favouritesMode is read once here, so the dialog keeps the mode that was
                    // active when the long press happened.
                    final boolean isFavourite = favouritesMode;
                    favDialog.setCancelable(false);

                    // In the favourites row the dialog can only remove. Elsewhere it offers Add or
                    // Remove, depending on whether the key is already stored.
                    if (isFavourite) {
                        favText.setText("Do you want to remove " + clickedItem.title + " from Favorite?");
                        yesButton.setText("Remove");
                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // After removal, the favourites vectors and the title list are
                                    // rebuilt from the store in stored order, the same way as the
                                    // favourites row click.
                                    favouritesDb.removeSeriesFavourite(AppConfig2.serverUser + selectedName);
                                    displayedSeries.clear();
                                    allSeries.clear();
                                    MediaLists.recordNames.clear();
                                    for (String chNo : favouritesDb.getSeriesFavourites()) {
                                        try {
                                            if (chNo.startsWith(AppConfig2.serverUser)) {
                                                if(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())) !=null) {
                                                    displayedSeries.add(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())));
                                                    allSeries.add(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())));
                                                    MediaLists.recordNames.add(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())).title);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.d("M3uTvSeriesMobileA", "onClick: " + displayedSeries.size());
                                    adapter.notifyDataSetChanged();
                                    vodGrid.invalidate();
                                    categoryList.clearFocus();

                                    Toast.makeText(M3uTvSeriesMobileActivity.this.getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();

                                    try {
                                        currentPosition = 1;
                                        channelCount = displayedSeries.size();
                                        if (channelsCountText != null)
                                            channelsCountText.setText(currentPosition + " / " + channelCount);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                clickBlocked = false;
                                if(favDialog.isShowing())
                                    favDialog.dismiss();
                            }
                        });
                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    clickBlocked = false;
                                    if(favDialog.isShowing())
                                        favDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else{
                        // The store is read to pick the wording. With serverUser "u1" and title
                        // "Show", a stored "u1Show" gives Remove, and its absence gives Add.
                        Vector<String> favVector = favouritesDb.getSeriesFavourites();
                        if (favVector.contains(AppConfig2.serverUser+selectedName)) {
                            favText.setText("Do you want to remove " + clickedItem.title + " from Favourite?");
                            yesButton.setText("Remove");
                        } else {
                            favText.setText("Do you want to add " + clickedItem.title + " to Favourite?");
                            yesButton.setText("Add");
                        }
                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The store is read again at click time, so the toggle acts on the
                                // current state rather than on the label that was shown.
                                Vector<String> favVector = favouritesDb.getSeriesFavourites();
                                if (favVector.contains(AppConfig2.serverUser+selectedName)) {
                                    favouritesDb.removeSeriesFavourite(AppConfig2.serverUser+selectedName);
                                    Toast.makeText(M3uTvSeriesMobileActivity.this.getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                } else {
                                    favouritesDb.addSeriesFavourite(AppConfig2.serverUser+selectedName);
                                    Toast.makeText(M3uTvSeriesMobileActivity.this.getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                }
                                // The current category is not favourites, so the grid vectors stay
                                // as they are; only the title list is rebuilt and the grid is
                                // notified.
                                refreshFavourites("yes");

                                clickBlocked = false;
                                if(favDialog.isShowing())
                                    favDialog.dismiss();
                            }
                        });
                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    clickBlocked = false;
                                    if(favDialog.isShowing())
                                        favDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    //endregion
                    favDialog.show();
                }
                // Returning false leaves the long press unconsumed, which is why clickBlocked was
                // set at the start.
                return false;
            }
        });
        vodGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    ListItem selectedItem = displayedSeries.get(position);
                    try {
                        // Converts the zero-based position to the counter: selecting position 2
                        // shows "3 / channelCount".
                        currentPosition = position + 1;
                        if (channelsCountText != null)
                            channelsCountText.setText(currentPosition + " / " + channelCount);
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

        //endregion

        //region ControlsClicks

        sortButton = findViewById(R.id.sort_btn);
        // Opens the sort dialog; the options picked there are saved and re-applied through
        // sortSeries.
        sortButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSortDialog();
            }
        });

        searchEditText = findViewById(R.id.search_et);
        searchButton = findViewById(R.id.movie_drama_search_button);
        LinearLayout alphaDialog = findViewById(R.id.search_dialog);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty or only whitespace shows a toast. Anything else is trimmed
                // and passed on to filterSeries.
                if (searchEditText != null && searchEditText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(M3uTvSeriesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                } else {
                    filterSeries(searchEditText.getText().toString().trim());
                }
            }
        });
        //endregion ControlsClicks
    }

    //endregion

    //region DoWork
    public final void playSeries(ListItem clickedItem, int position ) {
        try{
            // History is recorded in its own try, so a failure there does not stop playback.
            addToHistory(clickedItem);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // The "appplayer" preference picks the player, and "vodexoplayer" is the default.
            // "vodijkplayer" opens the Ijk player, and any other value opens the VLC activity. All
            // three receive the same extras.
            SharedPreferences settings = getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
            String playerPlay = settings.getString("appplayer", "vodexoplayer");
            if (playerPlay.equals("vodijkplayer")) {
                Intent intent = new Intent(this, IjkSeriesMobilePlayerActivity.class);
                // The item's details field is sent as the stream url. epPos carries the grid
                // position, and both season extras are fixed at 0.
                intent.putExtra("url", clickedItem.details);
                intent.putExtra("description", "");
                intent.putExtra("logo", clickedItem.iconUrl);
                intent.putExtra("name", clickedItem.title);
                intent.putExtra("orgName", clickedItem.title);
                intent.putExtra("vodOrSeries", "series");
                intent.putExtra("isM3uSeries", true);
                intent.putExtra("seasonNo", 0);
                intent.putExtra("seasonNameNumberIs", 0);
                intent.putExtra("epPos", position);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("mYear",year);
                intent.putExtra("mGenre","");
                intent.putExtra("series_stream_id","");
                // Request code 99 is what onActivityResult checks before reloading favourites.
                startActivityForResult(intent,99);
            }
            else if (playerPlay.equals("vodexoplayer")) {
                Intent intent = new Intent(this, ExoMoviesMobilePlayerActivity.class);
                intent.putExtra("url", clickedItem.details);
                intent.putExtra("description", "");
                intent.putExtra("logo", clickedItem.iconUrl);
                intent.putExtra("name", clickedItem.title);
                intent.putExtra("orgName", clickedItem.title);
                intent.putExtra("vodOrSeries", "series");
                intent.putExtra("isM3uSeries", true);
                intent.putExtra("seasonNo", 0);
                intent.putExtra("seasonNameNumberIs", 0);
                intent.putExtra("epPos", position);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("mYear",year);
                intent.putExtra("mGenre","");
                intent.putExtra("series_stream_id","");
                startActivityForResult(intent,99);
            } else {
                Intent intent  = new Intent(this, VlcMobileTvSeriesPlayerActivity.class);
                intent.putExtra("url", clickedItem.details);
                intent.putExtra("description", "");
                intent.putExtra("logo", clickedItem.iconUrl);
                intent.putExtra("name", clickedItem.title);
                intent.putExtra("orgName", clickedItem.title);
                intent.putExtra("vodOrSeries", "series");
                intent.putExtra("isM3uSeries", true);
                intent.putExtra("seasonNo", 0);
                intent.putExtra("seasonNameNumberIs", 0);
                intent.putExtra("epPos", position);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("mYear",year);
                intent.putExtra("mGenre","");
                intent.putExtra("series_stream_id","");
                startActivityForResult(intent,99);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void addToHistory(ListItem clickedItem){

        try{
            // The key is serverUser plus title. An item already in history gets no second add
            // call, so playing it again does not change its stored place.
            if (historyStore != null) {
                Vector<String> historyVector = historyStore.getSeriesHistory();
                if (historyVector.contains(AppConfig2.serverUser+clickedItem.title))
                    return;
                historyStore.addSeriesHistory(AppConfig2.serverUser+clickedItem.title);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void filterSeries(String searchTxt) {
        // An empty string returns without touching the grid; the search button already blocks
        // empty and blank input before calling this.
        if(searchTxt.length()== 0) return;
        displayedSeries.clear();
        // A case-insensitive substring match over allSeries. Searching "the" keeps both "The
        // Office" and "Brothers". No sort is applied afterwards.
        for (ListItem channel : allSeries) {
            if (channel.title.toLowerCase().contains(searchTxt.toLowerCase())) {
                displayedSeries.add(channel);
            }
        }
        adapter.notifyDataSetChanged();
        try {
            // The counter is reset to "1 / matches".
            currentPosition = 1;
            channelCount = displayedSeries.size();
            if(channelsCountText != null)
                channelsCountText.setText(currentPosition + " / "+channelCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region SortCode
    public final void sortSeries(boolean refresh) {
        // Reads the saved sort option. Only ascending and descending change the order; default,
        // latest and rating leave displayedSeries as it is. With refresh false the caller is left
        // to notify the adapter, as onCreate and the loader do.
        try {

            SharedPreferences settings = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
            String sortOption = settings.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            if (sortOption.equals("stb_series_sort_default")) {

            } else if (sortOption.equals("stb_series_sort_latest")) {

            } else if (sortOption.equals("stb_series_sort_rating")) {

            } else if (sortOption.equals("stb_series_sort_ascending")) {
                // Raw comparator that casts both items. If either title is null the pair compares
                // as equal. compareToIgnoreCase puts "apple" before "Banana".
                Collections.sort(displayedSeries, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        int c = 0;
                        try {
                            ListItem movie1 = (ListItem) o1;
                            ListItem movie2 = (ListItem) o2;
                            if(movie1.title != null && movie2.title!=null) {
                                c = movie1.title.compareToIgnoreCase(movie2.title);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return c;
                    }
                });

            } else if (sortOption.equals("stb_series_sort_descending")) {
                Collections.sort(displayedSeries, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        int c = 0;
                        try {
                            ListItem movie1 = (ListItem) o1;
                            ListItem movie2 = (ListItem) o2;
                            if(movie1.title != null && movie2.title!=null) {
                                // The arguments are swapped compared with the ascending
                                // comparator, which gives the reverse order.
                                c = movie2.title.compareToIgnoreCase(movie1.title);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return c;
                    }
                });
            }
            // Notifies the adapter and scrolls back to the first item; the dialog's checkbox
            // handlers pass true.
            if (refresh) {
                adapter.notifyDataSetChanged();
                vodGrid.invalidate();
                vodGrid.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showSortDialog() {
        try {
            // The dialog has a transparent background over the Holo dialog theme, and
            // DialogAnimation for its window.
            Dialog myDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setContentView(R.layout.sort_option_m3u_mobile_dialog);
            myDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final CheckBox normalCheck = (CheckBox) myDialog.findViewById(R.id.p1_checkbox);
            final CheckBox ascending = (CheckBox) myDialog.findViewById(R.id.p4_checkbox);
            final CheckBox descending = (CheckBox) myDialog.findViewById(R.id.p5_checkbox);

            SharedPreferences settings = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
            String sortOption = settings.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            Log.d("M3uTvSeriesMobileA", "=>: " + sortOption);
            // Latest and rating have no checkbox here, so for those saved values no box starts
            // checked.
            if (sortOption.equals("stb_series_sort_default")) {
                normalCheck.setChecked(true);
            } else if (sortOption.equals("stb_series_sort_latest")) {
            } else if (sortOption.equals("stb_series_sort_rating")) {
            } else if (sortOption.equals("stb_series_sort_ascending")) {
                ascending.setChecked(true);
            } else if (sortOption.equals("stb_series_sort_descending")) {
                descending.setChecked(true);
            }

            normalCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing the default only saves the option and does not re-sort, so the
                    // current order stays until a category is loaded again.
                    ascending.setChecked(false);
                    descending.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE).edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_default");
                    // commit writes at once, before returning, which matters for the ascending and
                    // descending handlers: sortSeries reads this same preference right after.
                    editor.commit();
                }
            });

            ascending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking a box that is already checked unchecks it, but the handler still
                    // saves its option and sorts.
                    normalCheck.setChecked(false);
                    descending.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE).edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_ascending");
                    editor.commit();
                    sortSeries(true);
                }
            });

            descending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalCheck.setChecked(false);
                    ascending.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE).edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_descending");
                    editor.commit();
                    sortSeries(true);
                }
            });

            myDialog.setCancelable(true);

            myDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    public class CategoryLoader extends AsyncTask<String, Integer, String> {
        /**
         * Row index in the category list; onPreExecute subtracts 2 from it to skip the favourites
         * and history rows.
         */
        public int categoryIndex;

        public CategoryLoader(int category) {
            categoryIndex = category;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread inside execute(). For example, row 3 loads historyEntries
            // index 1, sorted by the saved option without a notify.
            try {
                showingHistory = false;
                favouritesMode = false;

                // the first two list entries are favourites and history
                ChannelGroup selectedGroup = MediaLists.historyEntries.get(categoryIndex - 2);
                displayedSeries.addAll(selectedGroup.items);
                allSeries.addAll(selectedGroup.items);
                sortSeries(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String doInBackground(String... args) {
            // No background work is done; the task only serves to run onPostExecute after execute
            // returns.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            try {
                // The grid is notified here, after the click handler has already updated the
                // counter, and the selection moves back to the top.
                adapter.notifyDataSetChanged();
                vodGrid.invalidate();
                vodGrid.setSelection(0);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * A Glide target for the header background: the finished drawable replaces the background, the
     * start and failure callbacks show a solid colour, and a clear leaves the background as it is.
     */
    private class PicassoTarget extends CustomTarget {

        @Override
        public void onResourceReady(final Object resource, Transition transition) {

            // The cast assumes the loaded resource is a Drawable.
            Drawable d = (Drawable) resource;
            topLayout.setBackground(d);
        }

        @Override
        public void onLoadCleared(Drawable drawable) {

        }

        @Override
        public void onLoadStarted(Drawable drawable) {
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesMobileActivity.this, R.color.colorSettingBackground));
        }

        @Override
        public void onLoadFailed(Drawable drawable) {
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesMobileActivity.this, R.color.colorSettingBackground));
        }
    }

    public final void refreshFavourites(String isUpdateMeant){
        // Rebuilds the shared favourite titles for the current serverUser and leaves the grid
        // vectors alone. Only "yes" (in any case) also notifies the grid, and onCreate passes "no"
        // because no adapter exists yet.
        try {
            if(favouritesDb!=null) {
                MediaLists.recordNames.clear();
                for (String chNo : favouritesDb.getSeriesFavourites()) {
                    try {
                        if (chNo.startsWith(AppConfig2.serverUser)) {
                            // Keys whose item is not in itemsById add no title.
                            if(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())) !=null)
                                MediaLists.recordNames.add(ListItem.itemsById.get(chNo.substring(AppConfig2.serverUser.length())).title);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if(isUpdateMeant.equalsIgnoreCase("yes")) {
                Log.d("M3uTvSeriesMobileA", "updateFavouriteChIdsList: called... "+MediaLists.recordNames.size());
                adapter.notifyDataSetChanged();
                vodGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // Every resource lookup in this activity goes through the context that LocaleHelper.wrap
        // returns.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    public void onDestroy() {
        // Set before the superclass teardown so that the next clockUpdater run stops posting
        // itself.
        this.destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity, and the key is still passed on to the superclass, whose
            // return value is used.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
