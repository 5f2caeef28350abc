/*
 * Shows a screen of on-demand movies: a category list beside a poster grid, with search, sort,
 * favourites, history and playback. Picking a category row fills two vectors: allMovies holds the
 * full set for searching, and visibleMovies is the list the grid adapter shows. Every view change
 * mutates those vectors in place and then notifies the adapter. Favourites and history are stored
 * as AppConfig2.serverUser plus title and are resolved back to items through
 * ListItem.itemsByCategory. Tapping a movie records it in history and starts one of three player
 * activities, chosen by a saved preference, with request code 99 so that onActivityResult can
 * refresh favourite state on return.
 */
package com.dalvaria.bobplayerdk.M3uVod;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.LocaleHelper;
import app.adapters.CategoryLabelMobileAdapter;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.ui2.VodAdapter;
import app.model.ListItem;
import app.model.MovieSection;
import app.ui.AppConfig2;
import app.ui.MediaLists;

import com.dalvaria.bobplayerdk.ExoMoviesMobilePlayerActivity;
import com.dalvaria.bobplayerdk.HomeActivity;
import com.dalvaria.bobplayerdk.IjkMoviesMobilePlayerActivity;
import com.dalvaria.bobplayerdk.VlcMoviesMobileActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.playsupremetvapk.live.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Keeps its list state in public fields that the anonymous listeners and LoadMoviesTask read and
 * rewrite. All list changes happen on the main thread: the UI callbacks, the clock Runnable and
 * LoadMoviesTask's onPreExecute and onPostExecute.
 */
public class M3uMoviesMobileActivity extends AppCompatActivity {

    /**
     * Static, so one FavouritesDb instance is shared by every instance of this screen for the life
     * of the process; onCreate creates it only while it is still null.
     */
    static public FavouritesDb favouritesStore;
    public ListView categoryList;
    public RelativeLayout topLayout;
    public boolean isTablet = false;
    /**
     * Backing list handed to the VodAdapter. It is cleared and refilled in place, then followed by
     * notifyDataSetChanged, and the field is never reassigned.
     */
    public Vector<ListItem> visibleMovies = new Vector<>();
    /**
     * Full contents of the current category, favourites or history view. searchMovies filters from
     * here into visibleMovies, so a second search starts again from the whole set rather than from
     * the last result.
     */
    public Vector<ListItem> allMovies = new Vector<>();
    /**
     * Left number of the "selected / total" counter; after its initial 0 the code only ever
     * assigns 1.
     */
    public int selectedIndex = 0;
    /**
     * Set in onDestroy; clockTicker checks it to stop rescheduling itself.
     */
    public boolean isDestroyed;
    /**
     * Position of the last clicked category row, passed to the players as the catIndex extra.
     */
    public int selectedCategoryIndex;
    public VodAdapter channelAdapter;
    public GridView channelGrid;
    public Runnable clockTicker;
    public TextView dateTimeText, channelsCountText;
    public EditText searchEditText;

    public Button sortButton;

    public ImageButton searchButton;
    /**
     * Size of visibleMovies after the last rebuild or search, shown as the right number of the
     * counter.
     */
    public int filteredCount;
    public HistoryDb historyStore;
    public boolean showingHistory = false;
    /**
     * True from a grid long-press until a dialog button closes its dialog or the category list
     * selection changes; while it is set, grid clicks do not start playback.
     */
    public boolean longPressActive = false;
    /**
     * Together with showingHistory this decides which dialog a long-press opens and how
     * onActivityResult refreshes. Rows 0 and 1 set exactly one of the two flags, and every other
     * row clears both.
     */
    public boolean showingFavourites = false;
    /**
     * Title of the item the favourite dialog was opened for; the dialog buttons read this field at
     * click time to build the serverUser-prefixed key.
     */
    public String selectedTitle = "";

    /**
     * Builds the clock Runnable so onCreate can post it. The Runnable rewrites dateTimeText and
     * reposts itself every 20000 ms (20 s) until isDestroyed is set.
     */
    public M3uMoviesMobileActivity() {
        this.clockTicker = new Runnable() {
            @Override
            public void run() {
                try {
                    // Time and date use the default locale and are joined as "HH:mm | weekday,
                    // day. month year".
                    Calendar now = Calendar.getInstance();
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                    if (M3uMoviesMobileActivity.this.dateTimeText != null) {
                        M3uMoviesMobileActivity.this.dateTimeText.setText(timeFormat.format(now.getTime()) + " | " + dateFormat.format(now.getTime()));
                    }
                    // Without this check the Runnable would keep reposting after the activity is
                    // gone. Each pass creates a new Handler bound to the current thread's looper.
                    if (!M3uMoviesMobileActivity.this.isDestroyed) {
                        new Handler().postDelayed(M3uMoviesMobileActivity.this.clockTicker, 20000);
                    }
                } catch (Exception e) {
                    Log.d("Robin", "Exception in setTime");
                }
            }
        };
    }

    // History and favourite keys are the movie title prefixed with AppConfig2.serverUser.
    public final void addToHistory(ListItem item) {
        // Records a play at most once per key: a title already in history is not added again. A
        // null item or a missing historyStore leaves history unchanged, and any storage exception
        // is only printed.
        try {
            if (item != null && historyStore != null) {
                Vector<String> history = historyStore.getVodHistory();
                String key = AppConfig2.serverUser + item.title;
                if (!history.contains(key)) {
                    historyStore.addVodHistory(key);
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Rebuilds MediaLists.vodNames from the stored favourites without touching the movie vectors.
     * Each entry must start with AppConfig2.serverUser, and the rest is looked up in
     * ListItem.itemsByCategory. For example, with serverUser "u1" the entry "u1Heat" looks up
     * "Heat" and adds that item's title, while "u2Heat" or an unknown title is skipped. Entries of
     * other users therefore stay in storage but are not listed.
     */
    public final void refreshFavouriteIds(String notify) {
        try {
            if (favouritesStore != null) {
                MediaLists.vodNames.clear();
                Vector<String> favIds = favouritesStore.getFavourites();

                for (String fav : favIds) {
                    try {
                        if (fav.startsWith(AppConfig2.serverUser)) {
                            if (ListItem.itemsByCategory.get(fav.substring(AppConfig2.serverUser.length())) != null) {
                                MediaLists.vodNames.add(ListItem.itemsByCategory.get(fav.substring(AppConfig2.serverUser.length())).title);
                            }
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            }

            // Only a notify value of "yes", in any case, redraws the grid. onCreate passes "no"
            // because channelAdapter does not exist yet at that point, and a null argument throws
            // into the outer catch.
            if (notify.equalsIgnoreCase("yes")) {
                Log.d("M3uMoviesMobileActivity", "updateFavouriteChIdsList: called... " + MediaLists.vodNames.size());

                channelAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        Log.v("M3uMoviesMobileActivity", "onActivityResult req=" + i + ", res=" + i2);
        if (i == 99) {
            try {
                if (this.showingFavourites) {
                    if (favouritesStore != null) {
                        try {
                            visibleMovies.clear();
                            allMovies.clear();
                            MediaLists.vodNames.clear();
                            Vector<String> favvs = favouritesStore.getFavourites();
                            for (String h : favvs) {
                                try {
                                    if (h.startsWith(AppConfig2.serverUser)) {
                                        if (ListItem.itemsByCategory.get(h.substring(AppConfig2.serverUser.length())) != null) {
                                            visibleMovies.add(ListItem.itemsByCategory.get(h.substring(AppConfig2.serverUser.length())));
                                            allMovies.add(ListItem.itemsByCategory.get(h.substring(AppConfig2.serverUser.length())));
                                            MediaLists.vodNames.add(ListItem.itemsByCategory.get(h.substring(AppConfig2.serverUser.length())).title);
                                        }
                                    }
                                } catch (Exception ignored) {
                                    ignored.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            this.channelGrid.invalidate();
                            // Dropping focus from the category list keeps it from holding focus
                            // over the refreshed grid.
                            this.categoryList.clearFocus();

                            try {
                                // The counter is reset to read "1 / n", where n is the size of the
                                // rebuilt list.
                                selectedIndex = 1;
                                filteredCount = visibleMovies.size();
                                if (channelsCountText != null) {
                                    channelsCountText.setText(selectedIndex + " / " + filteredCount);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        refreshFavouriteIds("yes");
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
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Read from a boolean resource, so the value follows the resource qualifiers of the device
        // configuration.
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        setContentView(R.layout.activity_m3u_movies_mobile);


        try {
            this.topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads the header background; a flat setting colour is shown while loading and
            // when loading fails.
            Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background))
                    .into(new CustomTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            Drawable dres = (Drawable) resource;
                            topLayout.setBackground(dres);
                        }

                        @Override
                        public void onLoadStarted(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesMobileActivity.this, R.color.colorSettingBackground));

                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesMobileActivity.this, R.color.colorSettingBackground));

                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                        }
                    });

        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        TextView movieName = findViewById(R.id.movie_name_is);
        TextView movieGenre = findViewById(R.id.genre);
        TextView movieAge = findViewById(R.id.age);
        TextView movieYear = findViewById(R.id.year);
        TextView movieLength = findViewById(R.id.length);
        RatingBar movieRating = findViewById(R.id.rating_bar);
        TextView movieDirector = findViewById(R.id.director);
        TextView movieActors = findViewById(R.id.actors);

        TextView movieDescription = findViewById(R.id.description);
        ImageView moviePoster = findViewById(R.id.poster);

        visibleMovies.clear();
        allMovies.clear();

        // Both branches keep the screen on and go fullscreen; the tablet branch also hides the
        // action bar and calls HomeActivity.hideSystemUi.
        if (this.isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            this.dateTimeText = (TextView) findViewById(R.id.vod_date_time);
            Calendar instance = Calendar.getInstance();
            String format = new SimpleDateFormat("HH:mm").format(instance.getTime());
            this.dateTimeText.setText(format + " | " + new SimpleDateFormat("EEEE, dd. MMMM yyyy").format(instance.getTime()));
            // The first tick is drawn immediately above, and clockTicker takes over after 20 s.
            new Handler().postDelayed(clockTicker, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Created only once per process because the field is static, while historyStore is created
        // anew for each activity.
        if (favouritesStore == null) {
            favouritesStore = new FavouritesDb(this);
        }
        this.historyStore = new HistoryDb(this);
        refreshFavouriteIds("no");
        this.categoryList = (ListView) findViewById(R.id.cat_list);
        this.channelGrid = (GridView) findViewById(R.id.vod_chan_list);
        this.channelsCountText = findViewById(R.id.channels_count);
        // These focus links let a D-pad move right from the category list to the grid and left
        // back again.
        this.categoryList.setNextFocusRightId(R.id.vod_chan_list);

         this.channelGrid.setNextFocusLeftId(R.id.cat_list);

        // The click handler treats rows 0 and 1 as favourites and history, and row n from 2 upward
        // as MediaLists.recentEntries[n - 2]. Selecting row 2 matches the section loaded just
        // below from recentEntries[0].
        this.categoryList.setAdapter(new CategoryLabelMobileAdapter(this, MediaLists.getRecentNames()));
        this.categoryList.requestFocus();
        this.categoryList.setSelection(2);
        this.visibleMovies.clear();
        this.allMovies.clear();
        // Any section name containing "adult", in any case, opens the PIN dialog, and the vectors
        // stay empty until the right PIN is entered. recentEntries must hold at least one section
        // here, or get(0) throws out of onCreate.
        MovieSection category = MediaLists.recentEntries.get(0);
        if (category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult")) {
            askPinForCategory(category);
        } else {
            this.visibleMovies.addAll(category.items);
            this.allMovies.addAll(category.items);
        }
        // False because channelAdapter is still null; the sorted visibleMovies is then handed to
        // the new adapter.
        sortMovies(false);
        this.channelAdapter = new VodAdapter(this, R.layout.category_text_item96, visibleMovies);
        this.channelAdapter.notifyDataSetChanged();
        this.channelGrid.setAdapter(this.channelAdapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    visibleMovies.clear();
                    allMovies.clear();


                    selectedCategoryIndex = position;
                    if (position == 0) {// for favourites
                        MediaLists.vodNames.clear();

                        showingHistory = false;
                        showingFavourites = true;
                        // Same prefix-and-lookup rule as refreshFavouriteIds, but each found item
                        // also goes into both vectors while vodNames is rebuilt alongside.
                        Vector<String> fh = favouritesStore.getFavourites();
                        for (String h : fh) {
                            try {
                                if (h.startsWith(AppConfig2.serverUser)) {
                                    if (ListItem.itemsByCategory.get(h.substring(AppConfig2.serverUser.length())) != null) {
                                        visibleMovies.add(ListItem.itemsByCategory.get(h.substring(AppConfig2.serverUser.length())));
                                        allMovies.add(ListItem.itemsByCategory.get(h.substring(AppConfig2.serverUser.length())));

                                        MediaLists.vodNames.add(ListItem.itemsByCategory.get(h.substring(AppConfig2.serverUser.length())).title);
                                    }
                                }
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                            }
                        }
                        channelAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();

                        channelGrid.setSelection(0);

                    } else if (position == 1) {// for history
                        showingHistory = true;
                        showingFavourites = false;
                        try {
                            // History is walked from the last stored entry to the first, so the
                            // grid shows it in reverse of stored order. Entries of another server
                            // user, or with no matching item, are skipped.
                            Vector<String> h = historyStore.getVodHistory();
                            for (int i = h.size() - 1; i >= 0; i--) {
                                String histId = h.get(i);
                                if (histId.startsWith(AppConfig2.serverUser)) {
                                    if (ListItem.itemsByCategory.get(histId.substring(AppConfig2.serverUser.length())) != null) {
                                        visibleMovies.add(ListItem.itemsByCategory.get(histId.substring(AppConfig2.serverUser.length())));
                                        allMovies.add(ListItem.itemsByCategory.get(histId.substring(AppConfig2.serverUser.length())));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        channelAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);

                    } else {
                        showingHistory = false;
                        showingFavourites = false;
                        // Example: clicking row 4 opens MediaLists.recentEntries.get(2).
                        MovieSection cat = MediaLists.recentEntries.get(position - 2);
                        if (cat.name.toLowerCase().contains("adults") || cat.name.toLowerCase().contains("adult")) {
                            askPinForCategory(cat);
                        } else {
                            // The empty String array only satisfies the varargs signature;
                            // doInBackground ignores its arguments.
                            new LoadMoviesTask(cat).execute(new String[0]);
                        }
                    }

                    try {
                        filteredCount = visibleMovies.size();
                        if (channelsCountText != null) {
                            channelsCountText.setText(selectedIndex + " / " + filteredCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // Any selection change in the category list clears longPressActive, so grid
                    // clicks play again.
                    longPressActive = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        this.channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Skips playback while a long-press dialog is in progress.
                    if (longPressActive) return;
                    // position is used as an index into visibleMovies, the vector given to the
                    // adapter; an out-of-range position throws and is caught below.
                    ListItem vod = visibleMovies.get(position);
                    if (vod != null) {
                        playMovie(vod, position);
                    } else {
                        Toast.makeText(M3uMoviesMobileActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Set before any dialog opens, and each dialog button clears it again. The false
                // returned at the end leaves the long-click unconsumed.
                longPressActive = true;
                // In the history view a long-press offers to delete the entry; in every other view
                // it offers to add or remove a favourite.
                if (showingHistory) {
                    ListItem item = visibleMovies.get(position);
                    if (item == null) return false;

                    final Dialog hisDialogShow = new Dialog(M3uMoviesMobileActivity.this);
                    View hisView = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                    hisDialogShow.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    hisDialogShow.setContentView(hisView);
                    try {
                        hisDialogShow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView hisTV = hisView.findViewById(R.id.history_text);
                    Button hisYes = hisView.findViewById(R.id.dialog_yes);
                    Button hisNo = hisView.findViewById(R.id.dialog_no);
                    // Not cancelable, so only Yes or No closes it, and each of them clears
                    // longPressActive.
                    hisDialogShow.setCancelable(false);
                    hisTV.setText("Do you want to delete " + item.title + " from history?");
                    hisYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Removes the same serverUser-plus-title key that addToHistory
                                // stored, then rebuilds both vectors in the same reversed order as
                                // the history row click.
                                historyStore.removeVodHistory(AppConfig2.serverUser + item.title);
                                visibleMovies.clear();
                                allMovies.clear();
                                Vector<String> h = historyStore.getVodHistory();
                                for (int i = h.size() - 1; i >= 0; i--) {
                                    String histId = h.get(i);
                                    if (histId.startsWith(AppConfig2.serverUser)) {
                                        if (ListItem.itemsByCategory.get(histId.substring(AppConfig2.serverUser.length())) != null) {
                                            visibleMovies.add(ListItem.itemsByCategory.get(histId.substring(AppConfig2.serverUser.length())));
                                            allMovies.add(ListItem.itemsByCategory.get(histId.substring(AppConfig2.serverUser.length())));
                                        }
                                    }
                                }
                                channelAdapter.notifyDataSetChanged();
                                channelGrid.invalidate();
                                categoryList.clearFocus();
                                try {
                                    selectedIndex = 1;
                                    filteredCount = visibleMovies.size();
                                    if (channelsCountText != null) {
                                        channelsCountText.setText(selectedIndex + " / " + filteredCount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                longPressActive = false;

                                if (hisDialogShow != null && hisDialogShow.isShowing()) {
                                    hisDialogShow.dismiss();
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    hisNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                longPressActive = false;
                                if (hisDialogShow != null && hisDialogShow.isShowing()) {
                                    hisDialogShow.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    hisDialogShow.show();

                } else {

                    ListItem item = visibleMovies.get(position);
                    if (item == null) return false;
                    final Dialog favDialogShow = new Dialog(M3uMoviesMobileActivity.this);
                    View favView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                    favDialogShow.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    favDialogShow.setContentView(favView);
                    try {
                        favDialogShow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView favTV = favView.findViewById(R.id.fav_text);
                    Button favAdd = favView.findViewById(R.id.dialog_okay);
                    Button favDlt = favView.findViewById(R.id.dialog_cancel);
                    // Kept in a field so the button listeners below use this title when clicked.
                    selectedTitle = item.title;
                    // Captured when the dialog opens. Inside the favourites view the only action
                    // is removal; elsewhere the button toggles membership.
                    final boolean befFilter = showingFavourites;
                    favDialogShow.setCancelable(false);
                    if (befFilter) {
                        favTV.setText("Do you want to remove " + item.title + " from Favorite?");
                        favAdd.setText("Remove");
                        favAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // After removal the favourites view is rebuilt from storage, so
                                // the removed title leaves the grid at once and the counter drops
                                // by one.
                                favouritesStore.removeFavourite(AppConfig2.serverUser + selectedTitle);
                                visibleMovies.clear();
                                allMovies.clear();
                                MediaLists.vodNames.clear();
                                Vector<String> favIdsvs = favouritesStore.getFavourites();
                                for (String h : favIdsvs) {
                                    try {
                                        if (h.startsWith(AppConfig2.serverUser)) {
                                            if (ListItem.itemsByCategory.get(h.substring(AppConfig2.serverUser.length())) != null) {
                                                visibleMovies.add(ListItem.itemsByCategory.get(h.substring(AppConfig2.serverUser.length())));
                                                allMovies.add(ListItem.itemsByCategory.get(h.substring(AppConfig2.serverUser.length())));
                                                MediaLists.vodNames.add(ListItem.itemsByCategory.get(h.substring(AppConfig2.serverUser.length())).title);
                                            }
                                        }
                                    } catch (Exception ignored) {
                                        ignored.printStackTrace();
                                    }
                                }
                                Log.d("M3uMoviesMobileActivity", "onClick: "+visibleMovies.size());
                                channelAdapter.notifyDataSetChanged();
                                channelGrid.invalidate();
                                categoryList.clearFocus();
                                Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                try {
                                    selectedIndex = 1;
                                    filteredCount = visibleMovies.size();
                                    if (channelsCountText != null) {
                                        channelsCountText.setText(selectedIndex + " / " + filteredCount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                longPressActive = false;

                                if (favDialogShow.isShowing()) {
                                    favDialogShow.dismiss();
                                }

                            }
                        });
                        favDlt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressActive = false;
                                    if (favDialogShow.isShowing()) {
                                        favDialogShow.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        // The label is chosen from membership when the dialog opens. The click
                        // handler checks membership again, so the action follows the stored state
                        // at click time rather than the label.
                        Vector<String> favIds = favouritesStore.getFavourites();
                        if (favIds.contains(AppConfig2.serverUser + selectedTitle)) {
                            favTV.setText("Do you want to remove " + item.title + " from Favourite?");
                            favAdd.setText("Remove");
                        } else {
                            favTV.setText("Do you want to add " + item.title + " to Favourite?");
                            favAdd.setText("Add");
                        }
                        favAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Vector<String> favIds = favouritesStore.getFavourites();
                                if (favIds.contains(AppConfig2.serverUser + selectedTitle)) {
                                    favouritesStore.removeFavourite(AppConfig2.serverUser + selectedTitle);
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();

                                } else {
                                    favouritesStore.addFavourite(AppConfig2.serverUser + selectedTitle);
                                    Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                }

                                // The grid vectors are left unchanged; only vodNames is rebuilt
                                // and the grid redrawn.
                                refreshFavouriteIds("yes");
                                longPressActive = false;
                                if (favDialogShow.isShowing()) {
                                    favDialogShow.dismiss();
                                }
                            }
                        });
                        favDlt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressActive = false;
                                    if (favDialogShow.isShowing()) {
                                        favDialogShow.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }

                    favDialogShow.show();
                }
                return false;
            }
        });
        this.channelGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sortButton = (Button) findViewById(R.id.sort_btn);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                M3uMoviesMobileActivity.onSortButtonClicked(M3uMoviesMobileActivity.this);
            }
        });
        this.searchEditText = (EditText) findViewById(R.id.search_et);
        this.searchButton = (ImageButton) findViewById(R.id.movie_drama_search_button);
        LinearLayout searchDialog = (LinearLayout) findViewById(R.id.search_dialog);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A field holding only spaces passes this check, is trimmed to an empty string,
                // and searchMovies then does nothing.
                if (M3uMoviesMobileActivity.this.searchEditText != null && M3uMoviesMobileActivity.this.searchEditText.getText().toString().isEmpty()) {
                    Toast.makeText(M3uMoviesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                } else {
                    M3uMoviesMobileActivity m3uMoviesMobileActivity = M3uMoviesMobileActivity.this;
                    m3uMoviesMobileActivity.searchMovies(m3uMoviesMobileActivity.searchEditText.getText().toString().trim());
                }
            }
        });


    }

    /**
     * Adds the item to history first, then builds the player Intent. The "appplayer" preference
     * picks the player: "vodijkplayer" opens the Ijk player, "vodexoplayer" or a missing value
     * opens the Exo player, and any other value opens the VLC player. All three Intents carry the
     * same extras: the item's details as the URL, and its title as name, orgName and streamId.
     */
    public final void playMovie(ListItem vod, int position) {
        try {
            addToHistory(vod);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String player = getSharedPreferences("playerPreferences", Context.MODE_PRIVATE).getString("appplayer", "vodexoplayer");
        Intent i;
        if (player.equals("vodijkplayer")) {
            i = new Intent(this, IjkMoviesMobilePlayerActivity.class);
            i.putExtra("url", vod.details);
            i.putExtra("name", vod.title);
            i.putExtra("description", "");
            i.putExtra("orgName", vod.title);
            i.putExtra("logo", vod.iconUrl);
            i.putExtra("vodOrSeries", "vod");
            i.putExtra("mIndex", position);
            i.putExtra("catIndex", selectedCategoryIndex);
            i.putExtra("sFocus", "natural");
            i.putExtra("streamId", vod.title);
        } else if (player.equals("vodexoplayer")) {
            i = new Intent(this, ExoMoviesMobilePlayerActivity.class);
            i.putExtra("url", vod.details);
            i.putExtra("name", vod.title);
            i.putExtra("description", "");
            i.putExtra("orgName", vod.title);
            i.putExtra("logo", vod.iconUrl);
            i.putExtra("vodOrSeries", "vod");
            i.putExtra("mIndex", position);
            i.putExtra("catIndex", selectedCategoryIndex);
            i.putExtra("sFocus", "natural");
            i.putExtra("streamId", vod.title);
        } else {
            // VLC Player Intent
            i = new Intent(this, VlcMoviesMobileActivity.class);
            i.putExtra("url", vod.details);
            i.putExtra("name", vod.title);
            i.putExtra("description", "");
            i.putExtra("orgName", vod.title);
            i.putExtra("logo", vod.iconUrl);
            i.putExtra("vodOrSeries", "vod");
            i.putExtra("mIndex", position);
            i.putExtra("catIndex", selectedCategoryIndex);
            i.putExtra("sFocus", "natural");
            i.putExtra("streamId", vod.title);
        }

        i.putExtra("mGenre", "");
        i.putExtra("mYear", "");
        // Request code 99 is the value onActivityResult checks for.
        startActivityForResult(i, 99);
    }

    /**
     * Matches titles over allMovies as a case-insensitive substring, so "man" matches both
     * "Batman" and "Manhattan". An empty string changes nothing. Results keep the order of
     * allMovies, because sortMovies reorders only visibleMovies.
     */
    public final void searchMovies(String search) {
        if (search.length() != 0) {
            visibleMovies.clear();
            for (ListItem item : allMovies) {
                if (item.title.toLowerCase().contains(search.toLowerCase())) {
                    visibleMovies.add(item);
                }
            }
            channelAdapter.notifyDataSetChanged();
            try {
                selectedIndex = 1;
                filteredCount = visibleMovies.size();
                if (channelsCountText != null) {
                    channelsCountText.setText(selectedIndex + " / " + filteredCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Static entry points used by the sort button and the sort dialog; each forwards to the
     * instance method.
     */
    public static void onSortButtonClicked(M3uMoviesMobileActivity activity) {
        activity.showSortDialog();
    }

    /**
     * The boolean reaches sortMovies as its notifyAdapter flag, while the sort direction comes
     * from the saved preference. The sort dialog always passes true.
     */
    public static void sortAndRefresh(M3uMoviesMobileActivity activity, boolean isAssending) {
        activity.sortMovies(isAssending);
    }

    /**
     * Opens a PIN dialog. Only an exact match with AppConfig2.pinCode appends the section's items
     * to both vectors, which the caller has already cleared. The items appear in the section's own
     * order, since sortMovies is not called here. Empty input and a wrong PIN keep the dialog open
     * with a toast, and Cancel closes it with the grid unchanged.
     */
    public void askPinForCategory(final MovieSection cat) {
        try {
            final Dialog adultPinDialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText pinField = (EditText) view.findViewById(R.id.lock_et);
            Button okButton = (Button) view.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) view.findViewById(R.id.lock_cancel_button);
            adultPinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            adultPinDialog.setContentView(view);
            try {
                adultPinDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e5) {
                e5.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pinField.getText().toString().equals("") || pinField.getText().toString().isEmpty()) {
                        Toast.makeText(M3uMoviesMobileActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (pinField.getText().toString().equals(AppConfig2.pinCode)) {
                        visibleMovies.addAll(cat.items);
                        allMovies.addAll(cat.items);
                        channelAdapter.notifyDataSetChanged();
                        channelGrid.setSelection(0);
                        if (adultPinDialog.isShowing()) {
                            adultPinDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(M3uMoviesMobileActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adultPinDialog.isShowing()) {
                        adultPinDialog.dismiss();
                    }
                }
            });
            adultPinDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reorders visibleMovies in place by the saved "stb_sort_Pref_name" value.
     * "stb_sort_ascending" sorts by title ignoring case and "stb_sort_descending" sorts the
     * reverse; any other value, including the default, leaves the order as is. allMovies is never
     * reordered. notifyAdapter must be false while channelAdapter is still null.
     */
    public final void sortMovies(boolean notifyAdapter) {
        try {
            SharedPreferences sortPref = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
            String sortPrefValue = sortPref.getString("stb_sort_Pref_name", "stb_sort_default");
            if (sortPrefValue.equals("stb_sort_ascending")) {
                Collections.sort(visibleMovies, new Comparator<ListItem>() {
                    @Override
                    public int compare(ListItem o1, ListItem o2) {
                        int comp = 0;
                        try {
                            // A pair where either title is null compares as equal.
                            if (o1.title != null && o2.title != null) {
                                comp = o1.title.compareToIgnoreCase(o2.title);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return comp;
                    }
                });
            } else if (sortPrefValue.equals("stb_sort_descending")) {
                Collections.sort(visibleMovies, new Comparator<ListItem>() {
                    @Override
                    public int compare(ListItem o1, ListItem o2) {
                        int comp = 0;
                        try {
                            if (o1.title != null && o2.title != null) {
                                // The arguments are swapped to give descending order.
                                comp = o2.title.compareToIgnoreCase(o1.title);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return comp;
                    }
                });
            }
            // Redraws the grid and scrolls it back to the first item, so the view starts at the
            // top of the new order.
            if (notifyAdapter) {
                channelAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * All loading happens in onPreExecute, which runs on the main thread inside execute(), so both
     * vectors are filled and visibleMovies sorted before execute returns. doInBackground does
     * nothing, and onPostExecute then redraws the grid and scrolls it to the top.
     */
    public class LoadMoviesTask extends AsyncTask<String, Void, String> {
        public MovieSection category;

        @Override
        public void onPreExecute() {
            try {
                visibleMovies.addAll(this.category.items);
                allMovies.addAll(this.category.items);
                sortMovies(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public LoadMoviesTask(MovieSection cat) {
            this.category = cat;
        }

        @Override
        public String doInBackground(String... urls) {
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            try {
                channelAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void attachBaseContext(Context context) {
        // Every resource and string lookup of this activity goes through the context returned by
        // LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(context));
    }

    @Override
    public void onDestroy() {
        // Stops clockTicker from reposting; a tick already queued still runs once and then does
        // not post again.
        this.isDestroyed = true;
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Back closes the screen, and the key event is still passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The three checkboxes act as one exclusive choice: each click unchecks the other two and
     * commits its value to "stb_sort_Pref_name". Ascending and descending re-sort and redraw at
     * once. The default choice only stores its value, so the current order stays until the list is
     * next loaded.
     */
    public final void showSortDialog() {
        try {
            final Dialog vSortDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            vSortDialog.requestWindowFeature(1);
            vSortDialog.setContentView(R.layout.sort_option_m3u_mobile_dialog);
            vSortDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                vSortDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final CheckBox def = (CheckBox) vSortDialog.findViewById(R.id.p1_checkbox);
            final CheckBox assending = (CheckBox) vSortDialog.findViewById(R.id.p4_checkbox);
            final CheckBox descending = (CheckBox) vSortDialog.findViewById(R.id.p5_checkbox);
            String sortPrefValue = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE).getString("stb_sort_Pref_name", "stb_sort_default");
            Log.d("M3uMoviesMobileActivity", "=>: " + sortPrefValue);
            // The saved values "stb_sort_latest" and "stb_sort_rating" leave all three boxes
            // unchecked, since this dialog offers neither.
            if (sortPrefValue.equals("stb_sort_default")) {
                def.setChecked(true);
            } else if (sortPrefValue.equals("stb_sort_latest") || sortPrefValue.equals("stb_sort_rating")) {
            } else if (sortPrefValue.equals("stb_sort_ascending")) {
                assending.setChecked(true);
            } else if (sortPrefValue.equals("stb_sort_descending")) {
                descending.setChecked(true);
            }

            def.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    assending.setChecked(false);
                    descending.setChecked(false);
                    SharedPreferences.Editor edit = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE).edit();
                    edit.putString("stb_sort_Pref_name", "stb_sort_default");
                    edit.commit();

                }
            });
            assending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    def.setChecked(false);
                    descending.setChecked(false);
                    SharedPreferences.Editor edit = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE).edit();
                    edit.putString("stb_sort_Pref_name", "stb_sort_ascending");
                    // commit writes synchronously, so sortMovies reads the new value on the next
                    // line.
                    edit.commit();
                    sortAndRefresh(M3uMoviesMobileActivity.this, true);
                }
            });
            descending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    def.setChecked(false);
                    assending.setChecked(false);
                    SharedPreferences.Editor edit = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE).edit();
                    edit.putString("stb_sort_Pref_name", "stb_sort_descending");
                    edit.commit();
                    sortAndRefresh(M3uMoviesMobileActivity.this, true);
                }
            });

            vSortDialog.setCancelable(true);
            vSortDialog.show();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }


}
