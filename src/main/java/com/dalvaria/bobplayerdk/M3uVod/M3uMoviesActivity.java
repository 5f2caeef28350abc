/*
 * Shows a movie browser with a category list beside a poster grid, filled from preloaded sections,
 * a favourites store and a history store. The category chosen decides what fills the shared static
 * movieList, which backs the grid adapter, while allMovies keeps an unfiltered copy for text
 * search. Position 0 loads favourites, position 1 loads history, and every later position maps to
 * a section; a section whose name contains "adult" waits behind a PIN dialog. Selecting a grid
 * item updates the title, poster and counter, clicking plays it in a player activity picked from
 * preferences and records it in history, and a long press edits favourites or history. The sort
 * choice lives in shared preferences and is applied after a section loads.
 */
package com.dalvaria.bobplayerdk.M3uVod;

import android.app.ActionBar;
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
import android.view.LayoutInflater;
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

import app.util.LocaleHelper;
import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.StringListAdapter;
import app.ui2.VodAdapter;
import app.model.ListItem;
import app.model.MovieSection;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.adapters.CategoryLabelTvAdapter;

import com.dalvaria.bobplayerdk.ExoMoviesMobilePlayerActivity;
import com.dalvaria.bobplayerdk.HomeActivity;
import com.dalvaria.bobplayerdk.IjkBoxPlayerActivity;
import com.dalvaria.bobplayerdk.VlcMoviesMobileActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.playsupremetvapk.live.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

/**
 * Much of its state is static or lives in other classes: movieList, favouritesStore, MediaLists
 * and ListItem.itemsByCategory. A second instance of this activity therefore shares the same
 * movieList, and its onCreate clears it.
 */
public class M3uMoviesActivity extends AppCompatActivity {
    public ListView categoryList;
    public GridView movieGrid;
    public HorizontalScrollView horizontalScroll;

    public TextView titleView;

    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;

    public ImageView posterView;
    public TextView dateTimeView;
    public TextView countView;
    /**
     * Number of items in movieList when it was last counted, shown as the right-hand side of the
     * "n / total" counter text. Each loader recomputes it after it refills the list, and
     * filterMovies recomputes it after it narrows the list.
     */
    public int totalCount;
    /**
     * One-based index of the selected grid item, shown as the left-hand side of the counter. The
     * grid selection listener sets it to position + 1, so the first item (position 0) shows as "1
     * / total".
     */
    public int currentPosition = 0;

    public RelativeLayout topLayout;
    public ImageView searchButton;
    public Button sortButton;
    public VodAdapter movieAdapter;
    /**
     * Uptime in milliseconds of the latest category selection. loadMoviesTask compares the current
     * uptime against it to decide whether the selection has settled.
     */
    public long lastSelectTime;
    /**
     * Its visibility also acts as a flag for a pending delayed load. It is made visible when
     * loadMoviesTask is posted and hidden when the load actually starts, so onItemSelected can
     * tell whether a task is already waiting.
     */
    public ImageView sampleImage;
    /**
     * Set to false just before loadMoviesTask is first posted and to true when the load starts.
     * While it stays false, the task keeps reposting itself every 100 ms.
     */
    public boolean loadRunning;
    public HistoryDb historyStore;

    /**
     * Unfiltered contents of the current category. filterMovies matches against this copy, so a
     * second search works on the whole category and not on the previous result. Every loader
     * clears and refills it together with movieList. sortMovies does not reorder it.
     */
    public Vector<ListItem> allMovies = new Vector<>();
    /**
     * Stays false until the first category selection event. That first event, such as the one that
     * follows setSelection(2) in onCreate, only flips this flag, so the section onCreate has
     * already loaded is not loaded a second time.
     */
    public boolean categorySelected;
    /**
     * Category list position last selected or clicked: 0 is favourites, 1 is history, and any n ≥
     * 2 is MediaLists.recentEntries entry n - 2. It is also passed to the player as "catIndex".
     */
    public int categoryIndex;
    /**
     * Backs the grid adapter, so every change must be followed by
     * movieAdapter.notifyDataSetChanged(). Because it is static, all instances share it and it
     * persists as long as the class stays loaded.
     */
    public static Vector<ListItem> movieList = new Vector<>();
    /**
     * Set when back is pressed inside the grid. onKeyDown then consumes that single back press and
     * clears the flag, so leaving the grid returns to the category list instead of closing the
     * activity.
     */
    public boolean backFromGrid;
    /**
     * True while the history category is shown. A long press then offers deletion from history
     * instead of the favourites dialog.
     */
    public boolean historyMode = false;
    /**
     * Set in onDestroy so that clockTask stops posting itself again.
     */
    public boolean destroyed;
    /**
     * Set at the start of a long press so that the item click arriving for the same touch is
     * ignored. The dialog buttons and any new category selection reset it.
     */
    public boolean longPressActive = false;
    /**
     * True while the favourites category is shown. A long press then only offers removal, and the
     * category is rebuilt after returning from the player.
     */
    public boolean favouritesMode = false;
    /**
     * Static and created in onCreate only while still null, so later instances reuse the first
     * store.
     */
    public static FavouritesDb favouritesStore = null;
    /**
     * Title of the item whose favourite dialog is open. The add and remove handlers read this
     * field when a button is pressed instead of capturing the item itself.
     */
    public String selectedTitle = "";

    public TextView channelsCategoryView;
    public LinearLayout groupInfoLayout;


    /**
     * These three static helpers forward to instance methods. The sort button, the search dialog
     * and the sort checkboxes all go through them.
     */
    public static void onSortButtonClick(M3uMoviesActivity app){app.showSortDialog();}

    public static void onSearchSubmit(M3uMoviesActivity app, String query){app.filterMovies(query);}

    public static void refreshSorted(M3uMoviesActivity app, boolean notify){app.sortMovies(notify);}


    /**
     * Builds a dialog from the TV layout or the regular layout and pre-checks the box that matches
     * the saved preference. It then wires three checkboxes to behave as one exclusive choice. Only
     * default, ascending and descending have boxes, so a saved "latest" or "rating" value leaves
     * all three unchecked.
     */
    public final void showSortDialog() {
        try {
            final Dialog dialog = new Dialog(this,android.R.style.Theme_Holo_Dialog);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
                dialog.setContentView(R.layout.sort_option_m3u_dialog_tv);
            }
            else {
                dialog.setContentView(R.layout.sort_option_m3u_dialog);
            }
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try{
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception e){
                e.printStackTrace();
            }

            final CheckBox option1Checkbox = (CheckBox) dialog.findViewById(R.id.p1_checkbox);
            final CheckBox option4Checkbox = (CheckBox) dialog.findViewById(R.id.p4_checkbox);
            final CheckBox option5Checkbox = (CheckBox) dialog.findViewById(R.id.p5_checkbox);

            // Uses the same preference file and key that sortMovies reads. A missing value reads
            // as "stb_sort_default", which checks the first box.
            SharedPreferences sortPref_prefs = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
            String sortPref_sortPrefName = sortPref_prefs.getString("stb_sort_Pref_name", "stb_sort_default");

            Log.d("M3uMoviesActivity", "=>: "+ sortPref_sortPrefName);

            switch (sortPref_sortPrefName) {
                case "stb_sort_default":
                    option1Checkbox.setChecked(true);
                    break;
                case "stb_sort_latest":
                    break;
                case "stb_sort_rating":
                    break;
                case "stb_sort_ascending":
                    option4Checkbox.setChecked(true);
                    break;
                case "stb_sort_descending":
                    option5Checkbox.setChecked(true);
                    break;
                default:
                    break;
            }

            // The default box unchecks the other two and saves its value, but it does not resort.
            // The grid keeps its current order until the next load, where sortMovies leaves the
            // default order untouched.
            option1Checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    option4Checkbox.setChecked(false);
                    option5Checkbox.setChecked(false);
                    SharedPreferences.Editor sortPref_editor = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE).edit();
                    sortPref_editor.putString("stb_sort_Pref_name", "stb_sort_default");
                    sortPref_editor.commit();
                }
            });

            // Unchecks the other boxes, writes "stb_sort_ascending" with commit(), which finishes
            // the write before returning, and then has refreshSorted reread the key. That resorts
            // movieList, refreshes the grid and jumps to the first item.
            option4Checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    option1Checkbox.setChecked(false);
                    option5Checkbox.setChecked(false);

                    SharedPreferences.Editor sortPref_editor = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE).edit();
                    sortPref_editor.putString("stb_sort_Pref_name", "stb_sort_ascending");
                    sortPref_editor.commit();
                    refreshSorted(M3uMoviesActivity.this, true);
                }
            });

            // Same sequence as the ascending box, but it stores "stb_sort_descending", so the
            // immediate resort reverses the title order.
            option5Checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    option1Checkbox.setChecked(false);
                    option4Checkbox.setChecked(false);

                    SharedPreferences.Editor sortPref_editor = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE).edit();
                    sortPref_editor.putString("stb_sort_Pref_name", "stb_sort_descending");
                    sortPref_editor.commit();
                    refreshSorted(M3uMoviesActivity.this, true);
                }
            });

            // The dialog has no confirm button, since every checkbox click takes effect at once.
            // Back or an outside touch closes it.
            dialog.setCancelable(true);
            dialog.show();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reorders movieList in place according to the saved preference. The default, latest and
     * rating values keep the current order. When recreate is true it also refreshes the grid and
     * selects the first item; loaders pass false because they refresh the grid themselves.
     * allMovies is left alone, so search results follow the unsorted load order.
     */
    public final void sortMovies(boolean recreate){
        try{
            SharedPreferences sp_prefs = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
            String sortPrefName = sp_prefs.getString("stb_sort_Pref_name", "stb_sort_default");

            if (sortPrefName.equals("stb_sort_default")) {
                //do nothing
            }
            else if (sortPrefName.equals("stb_sort_latest")) {
                //do nothing
            }
            else if (sortPrefName.equals("stb_sort_rating")) {
                //do nothing
            }
            else if (sortPrefName.equals("stb_sort_ascending")) {
               // Compares titles without regard to case, so "alien" sorts before "Brave". If
               // either title is null, the pair compares as equal, and the stable sort in
               // Collections.sort keeps those two in their existing relative order.
               Collections.sort( movieList, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        int result = 0;
                        ListItem p1 = (ListItem) o1;
                        ListItem p2 = (ListItem) o2;
                        try {
                            if (p1.title != null && p2.title != null) {
                                result = p1.title.compareToIgnoreCase(p2.title);
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
            }
            else if (sortPrefName.equals("stb_sort_descending")) {
                // The arguments are swapped compared with the ascending case, so "Brave" comes
                // before "alien". Null titles again compare as equal.
                Collections.sort( movieList, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        int result = 0;
                        ListItem p1 = (ListItem) o1;
                        ListItem p2 = (ListItem) o2;
                        try {
                            if (p1.title != null && p2.title != null) {
                                result = p2.title.compareToIgnoreCase(p1.title);
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
            }
            // The loaders call this with false before the adapter is attached or before they
            // notify it themselves. The sort callbacks pass true.
            if(recreate) {
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                movieGrid.setSelection(0);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds MediaLists.vodNames from the favourites store. An entry counts only if it starts
     * with AppConfig2.serverUser; that prefix is cut off and the remainder is looked up in
     * ListItem.itemsByCategory, and the found item's title is added. For example, with prefix "p"
     * the entry "pDune" looks up "Dune". Entries with another prefix or with no matching item are
     * skipped. Passing "yes" in any letter case also refreshes the grid.
     */
    public final void refreshFavourites(String notify){
        try {
            String title , rawTitle;
            if(favouritesStore != null){
                MediaLists.vodNames.clear();
                Vector<String> favouritesList = favouritesStore.getVodFavourites();
                for (String s : favouritesList) {
                    // Each entry has its own try block, so one bad entry does not stop the
                    // remaining favourites from being added.
                    try {
                        if(s.startsWith(AppConfig2.serverUser)) {
                            rawTitle = s.substring(AppConfig2.serverUser.length());
                            if(ListItem.itemsByCategory.get(rawTitle) != null) {
                                title = ListItem.itemsByCategory.get(rawTitle).title;
                                MediaLists.vodNames.add(title);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            // onCreate passes "no" because movieAdapter and movieGrid do not exist yet at that
            // point.
            if(notify.equalsIgnoreCase("yes")){
                Log.d("M3uMoviesActivity", "updateFavouriteChIdsList: called... "+MediaLists.vodNames.size());
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Request code 99 is the one playMovie uses, so this runs when a player activity returns. In
     * favourites mode it rebuilds the whole favourites category so the grid matches the store as
     * it is now; otherwise it only refreshes the favourite names and the grid. The system UI is
     * hidden again after every result, whatever the request code.
     */
    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        Log.e("M3uMoviesActivity", "onActivityResult req="+reqCode+", res="+resCode);
        switch (reqCode) {
            case 99:
                try {
                    if(favouritesMode){
                        if(favouritesStore != null){
                            // Clears movieList, allMovies and the names list, then refills all
                            // three in store order using the same prefix-and-lookup rule as
                            // refreshFavourites.
                            movieList.clear();
                            allMovies.clear();
                            MediaLists.vodNames.clear();
                            Vector<String> list = favouritesStore.getVodFavourites();
                            String chId;
                            String title;
                            Iterator<String> iterator = list.iterator();
                            while (iterator.hasNext()) {
                                try {
                                    chId = iterator.next();
                                    if(chId.startsWith(AppConfig2.serverUser)) {
                                        chId = chId.substring(AppConfig2.serverUser.length());
                                        if(ListItem.itemsByCategory.get(chId) != null) {
                                            movieList.add(ListItem.itemsByCategory.get(chId));
                                            allMovies.add(ListItem.itemsByCategory.get(chId));
                                            title = ListItem.itemsByCategory.get(chId).title;
                                            MediaLists.vodNames.add(title);
                                        }
                                    }
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            movieAdapter.notifyDataSetChanged();
                            movieGrid.invalidate();
                            categoryList.clearFocus();
                            try {
                                // After the rebuild the counter resets to "1 / n", where n is the
                                // number of favourites that still resolve to an item.
                                currentPosition = 1;
                                totalCount = movieList.size();
                                if (countView != null) {
                                    countView.setText(currentPosition + " / " + totalCount);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else{
                        try{
                            refreshFavourites("yes");
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        // Runs for every result, not only for request code 99.
        HomeActivity.hideSystemUi(M3uMoviesActivity.this);
    }

    /**
     * Sets up views, stores and listeners, then fills the grid with the first section before any
     * category event arrives. The order matters: the adapter is created after
     * refreshFavourites("no") and before the first section is loaded, and categorySelected is
     * reset so that the automatic first selection does not trigger a reload.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes from a boolean resource, so its value depends on which resource qualifiers match
        // the device. It only chooses which window flags to set below.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("M3uMoviesActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = ((UiModeManager) getSystemService(UI_MODE_SERVICE));

        // HomeActivity.isTvDevice is checked several times in this class to pick TV or regular
        // layouts. This call chooses the whole activity layout.
        setContentView(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? R.layout.activity_m3u_movies_tv : R.layout.activity_m3u_movies);

        try
        {
            topLayout = (RelativeLayout) this.findViewById(R.id.top_relative_layout);
            // Loads a drawable resource as the top layout's background, skipping both the memory
            // cache and the disk cache. The layout shows a plain color while the load runs or if
            // it fails.
            Glide.with(M3uMoviesActivity.this).load(Integer.valueOf(R.drawable.back1133))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new CustomTarget() {
                @Override public void onLoadStarted(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesActivity.this, R.color.colorSettingBackground));
                }
                @Override public void onLoadFailed(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesActivity.this, R.color.colorSettingBackground));
                }
                @Override public void onLoadCleared(Drawable drawable) {}
                @Override public void onResourceReady(Object drawable, Transition transition) { topLayout.setBackground((Drawable) drawable); }
            });
        }
        catch (Exception e) {
            // Reached only if setting up the load throws. It gives the same fallback color as
            // onLoadFailed.
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        titleView = (TextView) findViewById(R.id.movie_name_is);
        final TextView genreView = (TextView) findViewById(R.id.genre);
        final TextView ageView = (TextView) findViewById(R.id.age);
        final TextView releaseYearView = (TextView) findViewById(R.id.year);
        final TextView playLengthView = (TextView) findViewById(R.id.length);
        final RatingBar ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        final TextView directorView = (TextView) findViewById(R.id.director);
        final TextView actorsView = (TextView) findViewById(R.id.actors);
        final TextView descriptionView = (TextView) findViewById(R.id.description);
        posterView = (ImageView) findViewById(R.id.poster);

        // Clears the static list, which may still hold items from an earlier instance, before this
        // instance fills it.
        movieList.clear();
        allMovies.clear();
        categorySelected = false;


        channelsCategoryView = (TextView)findViewById(R.id.channels_category);
        groupInfoLayout = (LinearLayout)findViewById(R.id.group_info_layout);

        // Both branches keep the screen on and go fullscreen. Tablets also hide the action bar and
        // the system UI.
        if(isTablet){
            getWindow(). addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = this.getActionBar();
            if(actionBar!=null){
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        }
        else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow(). addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            dateTimeView = (TextView) findViewById(R.id.vod_date_time);

            // Shows the time as "HH:mm", a " | " separator and the long date, then hands over to
            // clockTask, which refreshes the text every 20 seconds.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df_time = new SimpleDateFormat("HH:mm");
            SimpleDateFormat df_date = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeView.setText(df_time.format(c.getTime()) + " | " + df_date.format(c.getTime()));

            new Handler().postDelayed(clockTask, 20000);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        sampleImage = (ImageView) findViewById(R.id.sample_img);

        horizontalScroll = (HorizontalScrollView) findViewById(R.id.hor_scroll_view);;
        searchButton = (ImageView) findViewById(R.id.search_btn);
        sortButton  = (Button) findViewById(R.id.sort_btn);
        // Search and sort stay hidden until focus moves into the grid, which the right-arrow
        // handler on the category list does.
        searchButton.setVisibility(View.INVISIBLE);
        sortButton.setVisibility(View.INVISIBLE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSortButtonClick(M3uMoviesActivity.this);
            }
        });

        // The store is static, so it is created only once per process and shared by all later
        // instances.
        if (favouritesStore==null) {
            favouritesStore = new FavouritesDb(M3uMoviesActivity.this);
        }
        historyStore = new HistoryDb(M3uMoviesActivity.this);
        // Passes "no" because the grid and its adapter are not set up yet.
        refreshFavourites("no");

        categoryList = (ListView) this.findViewById(R.id.cat_list);
        movieGrid = (GridView) this.findViewById(R.id.vod_chan_list);
        countView = (TextView) findViewById(R.id.channels_count);

        // Back in the grid scrolls the split view left and hides the group info. Returning false
        // lets the key continue to onKeyDown, which uses backFromGrid to swallow it.
        movieGrid.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    backFromGrid = true;
                    horizontalScroll.setSmoothScrollingEnabled(true);
                    horizontalScroll.arrowScroll(View.FOCUS_LEFT);
                    if(groupInfoLayout!=null){
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        // Right arrow on the category list moves focus to the first grid item and scrolls the
        // split view right. Returning false keeps the default handling as well.
        categoryList.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try{
                        Log.d("M3uMoviesActivity", "onKey: calls");
                        movieGrid.setSelection(0);
                        movieGrid.requestFocus();
                        horizontalScroll.setSmoothScrollingEnabled(true);
                        horizontalScroll.arrowScroll(View.FOCUS_RIGHT);

                        Handler handler = new Handler();
                        // The search and sort buttons appear 700 ms later, after the scroll has
                        // had time to run.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (searchButton != null && sortButton != null) {
                                    searchButton.setVisibility(View.VISIBLE);
                                    sortButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 700);
                        if(groupInfoLayout!=null){
                            groupInfoLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // Whenever the category list regains focus, the grid-only controls and the group info are
        // hidden again.
        categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    if(groupInfoLayout!=null){
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Explicit focus links so that left and right arrows move between the two lists.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        movieGrid.setNextFocusLeftId(R.id.cat_list);
        if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
            // The handlers below treat positions 0 and 1 as favourites and history, and any
            // position n ≥ 2 as MediaLists.recentEntries entry n - 2. The order of the names shown
            // here must follow that mapping.
            this.categoryList.setAdapter(new CategoryLabelTvAdapter(M3uMoviesActivity.this, MediaLists.getRecentNames()));
        }
        else {
            this.categoryList.setAdapter(new StringListAdapter(M3uMoviesActivity.this, MediaLists.getRecentNames()));
        }

        categoryList.requestFocus();
        // Position 2 maps to recentEntries entry 0, the same section loaded just below. Because
        // categorySelected is false, the resulting selection event does not load it again.
        categoryList.setSelection(2);

        if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
            movieAdapter = new VodAdapter(M3uMoviesActivity.this, R.layout.category_text_item_androidtv, movieList);
        }
        else
        movieAdapter = new VodAdapter(M3uMoviesActivity.this, R.layout.category_text_item95, movieList);
        // Loads the first section straight away. An adult section opens the PIN dialog instead,
        // and the grid stays empty until the PIN is accepted. An empty recentEntries makes get(0)
        // throw, which the catch swallows, so the adapter and initial selection below are then
        // skipped.
        try{
            movieList.clear();
            allMovies.clear();
            MovieSection folder = MediaLists.recentEntries.get(0);
            if (folder.name.toLowerCase().contains("adults") || folder.name.toLowerCase().contains("adult")) {
                showPinDialog(folder);
            }
            else {
                movieList.addAll(folder.items);
                allMovies.addAll(folder.items);
            }
            // Sorts before the adapter is attached. Items added later by a correct PIN are not
            // sorted.
            sortMovies(false);
            movieAdapter.notifyDataSetChanged();
            movieGrid.setAdapter(movieAdapter);
            movieGrid.setSelection(0);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        try{
            // The counter starts at "1 / n" for the loaded section, or at "1 / 0" while a PIN is
            // still pending.
            totalCount = movieList.size();
            if(countView!=null){
                countView.setText(1+" / "+totalCount);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // Debounces category changes made with the arrow keys. Each selection updates the group
        // title and records its time. Only the first selection in a burst posts loadMoviesTask,
        // and while sampleImage is visible later selections just refresh lastSelectTime.
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long l) {
                try {
                    longPressActive = false;
                    TextView catTitle = (TextView) view.findViewById(R.id.label);
                    if (catTitle != null) {
                        if(channelsCategoryView!=null){
                            channelsCategoryView.setText("Group  |  "+catTitle.getText().toString());
                        }
                    }
                    if (categorySelected) {
                        categoryIndex = position;
                        // For example, with selections at 0 ms and 300 ms, the task posted at 0 ms
                        // keeps checking and loads only once more than 500 ms have passed since
                        // the 300 ms selection, which here happens at about 900 ms.
                        if (sampleImage.getVisibility() == View.VISIBLE) {
                            lastSelectTime = SystemClock.uptimeMillis();
                        } else {
                            loadRunning = false;
                            new Handler().postDelayed(loadMoviesTask, 100);
                            lastSelectTime = SystemClock.uptimeMillis();
                            sampleImage.setVisibility(View.VISIBLE);
                        }
                    }
                    categorySelected = true;
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Plays the clicked item unless the same touch has already started a long press.
        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    if (longPressActive)
                        return;
                    final ListItem pressedMovie = movieList.get(position);
                    if (pressedMovie != null) {
                        playMovie(pressedMovie, position);
                    } else {
                        Toast.makeText(M3uMoviesActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens a confirmation dialog for the pressed item. In history mode it deletes the entry
        // from history; otherwise it toggles the entry in favourites. Returning false leaves the
        // long press unconsumed, so the grid may still deliver a click for the same touch;
        // longPressActive makes onItemClick ignore that click.
        movieGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                final Dialog d;
                final Button delete_history;
                final Button cancel;
                longPressActive = true;
                // The history dialog cannot be cancelled, so longPressActive is cleared only
                // through one of its two buttons.
                if (historyMode) {
                    final ListItem pressedMovie = movieList.get(position);
                    if (pressedMovie == null) {
                        return false;
                    }
                    d = new Dialog(M3uMoviesActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialog_history = inflater.inflate(R.layout.app_history_dialog, null);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(dialog_history);
                    try{
                        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    TextView tv_info = (TextView) dialog_history.findViewById(R.id.history_text);
                    delete_history = (Button) dialog_history.findViewById(R.id.dialog_yes);
                    cancel = (Button) dialog_history.findViewById(R.id.dialog_no);
                    d.setCancelable(false);
                    tv_info.setText("Do you want to delete " + pressedMovie.title + " from history?");
                    delete_history.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Removes the stored key, made of the prefix plus the title, then
                                // rebuilds the history category. The rebuild walks the list from
                                // its end to its start, so the last stored entry appears first,
                                // which matches the loaders.
                                historyStore.removeVodHistory(AppConfig2.serverUser + pressedMovie.title);
                                movieList.clear();
                                allMovies.clear();
                                String chId;
                                Vector<String> historyList = historyStore.getVodHistory();
                                for (int i = historyList.size() - 1; i >= 0; i--) {
                                    chId = historyList.get(i);
                                    if(chId.startsWith(AppConfig2.serverUser)) {
                                        chId = chId.substring(AppConfig2.serverUser.length());
                                        if(ListItem.itemsByCategory.get(chId) != null) {
                                            movieList.add(ListItem.itemsByCategory.get(chId));
                                            allMovies.add(ListItem.itemsByCategory.get(chId));
                                        }
                                    }
                                }
                                movieAdapter.notifyDataSetChanged();
                                movieGrid.invalidate();
                                categoryList.clearFocus();
                                try {
                                    currentPosition = 1;
                                    totalCount = movieList.size();
                                    if (countView != null) {
                                        countView.setText(currentPosition + " / " + totalCount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Clearing the flag only after the rebuild means the next click on
                                // the refreshed grid plays normally.
                                longPressActive = false;
                                if (d != null && d.isShowing()) {
                                    d.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                longPressActive = false;
                                if (d != null && d.isShowing()) {
                                    d.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Favourites dialog. The pressed title is stored in selectedTitle before the
                    // buttons are wired, so the handlers act on this item.
                    final ListItem p = movieList.get(position);
                    if (p == null) {
                        return false;
                    }
                    d = new Dialog(M3uMoviesActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialog_fav = inflater.inflate(R.layout.app_fav_dialog, null);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(dialog_fav);
                    try{
                        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    TextView tv_info = (TextView) dialog_fav.findViewById(R.id.fav_text);
                    final Button addToFav = (Button) dialog_fav.findViewById(R.id.dialog_okay);
                    cancel = (Button) dialog_fav.findViewById(R.id.dialog_cancel);
                    selectedTitle = p.title;
                    // The mode is captured once, so a dialog opened from the favourites category
                    // always offers removal, even if the mode changes before a button is pressed.
                    final boolean inFavMode = favouritesMode;
                    d.setCancelable(false);
                    if(inFavMode){
                        tv_info.setText("Do you want to remove " + p.title + " from Favorite?");
                        addToFav.setText("Remove");
                        addToFav.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes the entry, then rebuilds the favourites category and the
                                // names list the same way onActivityResult does, and resets the
                                // counter to "1 / n".
                                favouritesStore.removeVodFavourite(AppConfig2.serverUser + selectedTitle);
                                movieList.clear();
                                allMovies.clear();
                                MediaLists.vodNames.clear();

                                String title;
                                String chId;
                                Vector<String> list = favouritesStore.getVodFavourites();
                                Iterator<String> iterator = list.iterator();
                                while (iterator.hasNext()) {
                                    try {
                                        chId = iterator.next();
                                        if(chId.startsWith(AppConfig2.serverUser)) {
                                            chId = chId.substring(AppConfig2.serverUser.length());
                                            if(ListItem.itemsByCategory.get(chId) != null) {
                                                movieList.add(ListItem.itemsByCategory.get(chId));
                                                allMovies.add(ListItem.itemsByCategory.get(chId));
                                                title = ListItem.itemsByCategory.get(chId).title;
                                                MediaLists.vodNames.add(title);
                                            }
                                        }
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                Log.d("M3uMoviesActivity", "onClick: "+movieList.size());
                                movieAdapter.notifyDataSetChanged();
                                movieGrid.invalidate();

                                categoryList.clearFocus();

                                Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                try {
                                    currentPosition = 1;
                                    totalCount = movieList.size();
                                    if (countView != null) {
                                        countView.setText(currentPosition + " / " + totalCount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                longPressActive = false;
                                if (d.isShowing()) {
                                    d.dismiss();
                                }
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressActive = false;
                                    if (d.isShowing()) {
                                        d.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    else {
                        // Outside the favourites category the dialog toggles. It checks the store
                        // now to word the prompt, and checks it again when the button is pressed,
                        // so the action follows the store's state at that moment.
                        Vector<String> favourites = favouritesStore.getVodFavourites();
                        if (favourites.contains(AppConfig2.serverUser + selectedTitle)) {
                            tv_info.setText("Do you want to remove " + p.title + " from Favourite?");
                            addToFav.setText("Remove");
                        } else {
                            tv_info.setText("Do you want to add " + p.title + " to Favourite?");
                            addToFav.setText("Add");
                        }
                        addToFav.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Vector<String> favourites = favouritesStore.getVodFavourites();
                                if (favourites.contains(AppConfig2.serverUser + selectedTitle)) {
                                    favouritesStore.removeVodFavourite(AppConfig2.serverUser + selectedTitle);
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                } else {
                                    favouritesStore.addVodFavourite(AppConfig2.serverUser + selectedTitle);
                                    Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                }
                                // Refreshes only the favourite names and the grid. The current
                                // category's contents stay as they are.
                                refreshFavourites("yes");
                                longPressActive = false;
                                if (d.isShowing()) {
                                    d.dismiss();
                                }
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressActive = false;
                                    if (d.isShowing()) {
                                        d.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                // Both branches assign d, so showing it here covers every path that did not return
                // early.
                d.show();
                return false;
            }
        });


        // Shows the selected item's title and poster and updates the counter. A missing icon, an
        // empty one or the text "n/a" in any case loads the placeholder drawable instead.
        movieGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    final ListItem pressedMovie = movieList.get(position);
                    if (pressedMovie != null) {
                        titleView.setText(pressedMovie.title);
                        try {
                            if (pressedMovie.iconUrl!=null && (!pressedMovie.iconUrl.isEmpty()) && !pressedMovie.iconUrl.equalsIgnoreCase("n/a")) {
                                Glide.with(M3uMoviesActivity.this).load(pressedMovie.iconUrl)
                                        .placeholder(R.drawable.placeholderblue1)
                                        .into(posterView);
                            }
                            else{
                                Glide.with(M3uMoviesActivity.this).load(Integer.valueOf(R.drawable.placeholderblue1))
                                        .into(posterView);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    // The counter uses the live totalCount, so after a search it counts against
                    // the filtered list.
                    currentPosition = position+1;
                    if (countView != null) {
                        countView.setText(currentPosition + " / " + totalCount);
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A click loads the category at once, without the debounce used for selection. It applies
        // the same position rule: 0 for favourites, 1 for history, and n ≥ 2 for section n - 2.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                try{
                    categoryIndex = position;
                    movieList.clear();
                    allMovies.clear();

                    // The favourites category rebuilds the names list as well as both movie lists,
                    // then selects the first item.
                    if (position == 0) {
                        MediaLists.vodNames.clear();
                        historyMode = false;
                        favouritesMode = true;
                        String title;
                        String chId;
                        Vector<String> list = favouritesStore.getVodFavourites();
                        Iterator<String> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            try {
                                chId = iterator.next();
                                if(chId.startsWith(AppConfig2.serverUser)) {
                                    chId = chId.substring(AppConfig2.serverUser.length());
                                    if(ListItem.itemsByCategory.get(chId) != null) {
                                        movieList.add(ListItem.itemsByCategory.get(chId));
                                        allMovies.add(ListItem.itemsByCategory.get(chId));
                                        title = ListItem.itemsByCategory.get(chId).title;
                                        MediaLists.vodNames.add(title);
                                    }
                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);
                    }
                    else if (position == 1) {
                        historyMode = true;
                        favouritesMode = false;
                        try {
                            String chId;
                            Vector<String> historyList = historyStore.getVodHistory();
                            for (int i = historyList.size() - 1; i >= 0; i--) {
                                chId = historyList.get(i);
                                if(chId.startsWith(AppConfig2.serverUser)) {
                                    chId = chId.substring(AppConfig2.serverUser.length());
                                    if(ListItem.itemsByCategory.get(chId) != null) {
                                        movieList.add(ListItem.itemsByCategory.get(chId));
                                        allMovies.add(ListItem.itemsByCategory.get(chId));
                                    }
                                }
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);
                    }
                    else {
                        historyMode = false;
                        favouritesMode = false;
                        // Adult sections go through the PIN dialog. Other sections load through
                        // LoadGroupTask.
                        MovieSection folder = MediaLists.recentEntries.get(position - 2);
                        if (folder.name.toLowerCase().contains("adults") || folder.name.toLowerCase().contains("adult")) {
                            showPinDialog(folder);
                        }
                        else {
                            new M3uMoviesActivity.LoadGroupTask(folder).execute();

                        }
                    }
                    // execute() runs onPreExecute on this thread before returning, so a normal
                    // section is already in movieList when it is counted here. A locked section is
                    // still empty. The left side reuses currentPosition as it is, and
                    // LoadGroupTask later writes "1 / n".
                    try{
                        totalCount = movieList.size();
                        if(countView!=null){
                            countView.setText(currentPosition+" / "+totalCount);
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Wraps the base context with LocaleHelper before the activity uses it, so resources follow
     * the locale that helper chooses.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        Context context = LocaleHelper.wrap(newBase);
        super.attachBaseContext(context);
    }

    @Override
    public void onDestroy() {
        // Set before the superclass call so that a clockTask already queued will not reschedule
        // itself.
        destroyed = true;
        super.onDestroy();
    }


    /**
     * Refreshes the time and date text and reposts itself every 20 seconds on a new Handler tied
     * to the current thread's looper, stopping once destroyed is set. The first run is posted from
     * onCreate.
     */
    public Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df_time = new SimpleDateFormat("HH:mm");
                SimpleDateFormat df_date = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if(dateTimeView != null){
                    dateTimeView.setText(df_time.format(c.getTime())+" | "+df_date.format(c.getTime()));
                }
                if(!destroyed){
                    new Handler().postDelayed(clockTask, 20000);
                }
            }
            catch(Exception e) {
                Log.d("Robin","Exception in setTime");
            }
        }
    };

    // Loads the selected category only once the selection has stayed unchanged for 500 ms.
    public Runnable loadMoviesTask = new Runnable() {
        @Override
        public void run() {
            try {
                long gracePeriod = 500;
                // For example, a task posted at uptime 1000 with lastSelectTime 1000 sees delta
                // values of 100, 200 and so on, and loads on the run where delta first exceeds
                // 500, at about 1600.
                long delta = SystemClock.uptimeMillis() - lastSelectTime;
                if (delta > gracePeriod) {
                    loadRunning = true;
                    // Hiding the image marks the pending load as taken, so the next selection
                    // posts a fresh task.
                    sampleImage.setVisibility(View.GONE);

                    try {
                        movieList.clear();
                        allMovies.clear();
                        if (categoryIndex == 0) {
                            MediaLists.vodNames.clear();
                            historyMode = false;
                            favouritesMode = true;
                            String title;
                            String chId;
                            Vector<String> list = favouritesStore.getVodFavourites();
                            Iterator<String> iterator = list.iterator();
                            while (iterator.hasNext()) {
                                try {
                                    chId = iterator.next();
                                    if(chId.startsWith(AppConfig2.serverUser)) {
                                        chId = chId.substring(AppConfig2.serverUser.length());
                                        if(ListItem.itemsByCategory.get(chId) != null) {
                                            movieList.add(ListItem.itemsByCategory.get(chId));
                                            allMovies.add(ListItem.itemsByCategory.get(chId));
                                            title = ListItem.itemsByCategory.get(chId).title;
                                            MediaLists.vodNames.add(title);
                                        }
                                    }
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            movieAdapter.notifyDataSetChanged();
                            movieGrid.invalidate();
                            movieGrid.setSelection(0);
                        } else if (categoryIndex == 1) {
                            historyMode = true;
                            favouritesMode = false;
                            try {
                                String chId;
                                Vector<String> historyList = historyStore.getVodHistory();
                                for (int i = historyList.size() - 1; i >= 0; i--) {
                                    chId = historyList.get(i);
                                    if(chId.startsWith(AppConfig2.serverUser)) {
                                        chId = chId.substring(AppConfig2.serverUser.length());
                                        if(ListItem.itemsByCategory.get(chId) != null) {
                                            movieList.add(ListItem.itemsByCategory.get(chId));
                                            allMovies.add(ListItem.itemsByCategory.get(chId));
                                        }
                                    }
                                }
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                            movieAdapter.notifyDataSetChanged();
                            movieGrid.invalidate();
                            movieGrid.setSelection(0);
                        } else {
                            historyMode = false;
                            favouritesMode = false;
                            // Same section rule as the click handler. A PIN-locked section leaves
                            // the grid empty until the correct PIN is entered.
                            MovieSection folder = MediaLists.recentEntries.get(categoryIndex - 2);
                            if (folder.name.toLowerCase().contains("adults") || folder.name.toLowerCase().contains("adult")) {
                                showPinDialog(folder);
                            } else {
                                new M3uMoviesActivity.LoadGroupTask(folder).execute();
                            }
                        }
                        try{
                            totalCount = movieList.size();
                            if(countView!=null){
                                countView.setText(currentPosition+" / "+totalCount);
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
                else {
                    // The selection changed too recently, so it checks again in 100 ms. The chain
                    // stops only when the load starts.
                    if(!loadRunning) {
                        new Handler().postDelayed(loadMoviesTask, 100);
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores the key as the prefix plus the title, and only when that exact key is not already
     * present. Replaying a movie therefore keeps its original position in history.
     */
    public final void addToHistory(ListItem pressedMovie) {
        try{
            if(pressedMovie!=null) {
                if (historyStore != null) {
                    Vector<String> history = historyStore.getVodHistory();
                    if (!history.contains(AppConfig2.serverUser + pressedMovie.title)) {
                        historyStore.addVodHistory(AppConfig2.serverUser + pressedMovie.title);
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records the item in history, then starts the player activity named by the "appplayer"
     * preference with identical extras in every case. The stream URL comes from the item's details
     * field, and the title serves as both name and streamId.
     */
    public final void playMovie(ListItem pressedMovie, int index) {
        try {
            try{
                addToHistory(pressedMovie);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            Intent intent;
            String player;
            SharedPreferences pref = getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
            // "vodijkplayer" and "vodexoplayer" pick their own activities. A missing value counts
            // as "vodexoplayer", and any other value falls through to the third player.
            player = pref.getString("appplayer", "vodexoplayer");
            if (player.equals("vodijkplayer")) {
                intent = new Intent(M3uMoviesActivity.this, IjkBoxPlayerActivity.class);
                intent.putExtra("url", pressedMovie.details);
                intent.putExtra("name", pressedMovie.title);
                intent.putExtra("description", "");
                intent.putExtra("orgName", pressedMovie.title);
                intent.putExtra("logo",pressedMovie.iconUrl);
                intent.putExtra("vodOrSeries","vod");
                intent.putExtra("mIndex", index);
                intent.putExtra("catIndex", categoryIndex);
                intent.putExtra("sFocus","natural");
                intent.putExtra("streamId", pressedMovie.title);
                intent.putExtra("mGenre","");
                intent.putExtra("mYear","");
                intent.putExtra("portal","abnormal");
            }
            else if (player.equals("vodexoplayer")) {
                intent = new Intent(M3uMoviesActivity.this, ExoMoviesMobilePlayerActivity.class);
                intent.putExtra("url", pressedMovie.details);
                intent.putExtra("name", pressedMovie.title);
                intent.putExtra("description", "");
                intent.putExtra("orgName", pressedMovie.title);
                intent.putExtra("logo",pressedMovie.iconUrl);
                intent.putExtra("vodOrSeries","vod");
                intent.putExtra("mIndex", index);
                intent.putExtra("catIndex", categoryIndex);
                intent.putExtra("sFocus","natural");
                intent.putExtra("streamId",pressedMovie.title);
                intent.putExtra("mGenre","");
                intent.putExtra("mYear","");
                intent.putExtra("portal","abnormal");
            }
            else{
                intent = new Intent(M3uMoviesActivity.this, VlcMoviesMobileActivity.class);
                intent.putExtra("url", pressedMovie.details);
                intent.putExtra("name", pressedMovie.title);
                intent.putExtra("description", "");
                intent.putExtra("orgName", pressedMovie.title);
                intent.putExtra("logo",pressedMovie.iconUrl);
                intent.putExtra("vodOrSeries","vod");
                intent.putExtra("mIndex", index);
                intent.putExtra("catIndex", categoryIndex);
                intent.putExtra("sFocus","natural");
                intent.putExtra("streamId",pressedMovie.title);
                intent.putExtra("mGenre","");
                intent.putExtra("mYear","");
                intent.putExtra("portal","abnormal");
            }
            // Code 99 is matched in onActivityResult, which refreshes favourites when the player
            // returns.
            startActivityForResult(intent, 99);
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Keeps the allMovies items whose title contains the query, ignoring case. For example, "star"
     * matches "Lone Star". An empty query changes nothing. The counter is reset to "1 / n" for the
     * matches, and the result keeps the unsorted order of allMovies.
     */
    public final void filterMovies(String query) {
        if (query.length() != 0) {
                movieList.clear();
                for (ListItem movie : allMovies) {
                    if (movie.title.toLowerCase().contains(query.toLowerCase())) {
                        movieList.add(movie);
                    }
                }
                movieAdapter.notifyDataSetChanged();
            try{
                currentPosition = 1;
                totalCount = movieList.size();
                if(countView!=null){
                    countView.setText(currentPosition+" / "+ totalCount);
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for a PIN before showing a locked section. Callers clear movieList and allMovies
     * beforehand, because a correct PIN appends the section's items to both lists.
     */
    public void showPinDialog(final MovieSection folder){
        try {
            final EditText et;
            final Button verify;
            final Button cancel;
            final Dialog d = new Dialog(M3uMoviesActivity.this);
            LayoutInflater inflater =getLayoutInflater();
            View dialog_lock = inflater.inflate(R.layout.lock_dialog, null);
            et = (EditText) dialog_lock.findViewById(R.id.lock_et);
            verify = (Button) dialog_lock.findViewById(R.id.lock_ok_button);
            cancel = (Button) dialog_lock.findViewById(R.id.lock_cancel_button);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(dialog_lock);
            try{
                d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception e){
                e.printStackTrace();
            }
            verify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty field only shows a toast and leaves the dialog open.
                    if(et.getText().toString().equals("")||et.getText().toString().isEmpty()){
                        Toast.makeText(M3uMoviesActivity.this,"Field cannot be empty",Toast.LENGTH_SHORT).show();
                    }
                    else if (et.getText().toString().equals(AppConfig2.pinCode)) {
                        // The items are appended in folder order and are not passed through
                        // sortMovies.
                        movieList.addAll(folder.items);
                        allMovies.addAll(folder.items);
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.setSelection(0);
                        if (d.isShowing()) {
                            d.dismiss();
                        }
                    } else {
                        Toast.makeText(M3uMoviesActivity.this,"Incorrect Pin",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Cancel just closes the dialog and leaves the grid empty for this section.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (d.isShowing()) {
                        d.dismiss();
                    }
                }
            });
            d.show();
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Loads one section into the grid while showing the connecting indicator. execute() runs
     * onPreExecute synchronously on the calling thread, so the lists are filled and sorted before
     * execute() returns.
     */
    public class LoadGroupTask extends AsyncTask<String, Void, String> {
        public MovieSection folder;

        public LoadGroupTask(MovieSection folder) {
            this.folder = folder;
        }

        /**
         * Runs on the UI thread: it shows the indicator, appends the section's items to both
         * lists, sorts movieList and notifies the adapter.
         */
        @Override
        public void onPreExecute() {
            showConnectingIndicator();
            movieList.addAll(folder.items);
            allMovies.addAll(folder.items);
            sortMovies(false);
            movieAdapter.notifyDataSetChanged();
        }

        /**
         * No work is done off the UI thread. Returning null lets onPostExecute run next.
         */
        @Override
        public String doInBackground(String... strings) {
            return null;
        }

        /**
         * Runs back on the UI thread. It hides the indicator, selects the first item and sets the
         * counter to "1 / n". The outer catch still hides the indicator if refreshing the grid
         * throws.
         */
        @Override
        public void onPostExecute(String groupResponse) {
            try {
                hideConnectingIndicator();
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                movieGrid.setSelection(0);
                try{
                    totalCount = movieList.size();
                    if(countView!=null){
                        countView.setText(1+" / "+totalCount);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
            catch (Exception e) {
                hideConnectingIndicator();
                e.printStackTrace();
            }
        }
    }

    /**
     * Back first undoes a back press that started in the grid, consuming it and returning true;
     * otherwise it finishes the activity. Menu opens the search dialog. All keys except that
     * consumed back press are also passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(backFromGrid){
                    backFromGrid = false;
                    return true;
                }
                finish();
                break;

            case KeyEvent.KEYCODE_MENU:
                showSearchDialog();
                break;

            default:
                int apiPort = AppConfig2.apiPort;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Hides the small connecting indicator. If the view is missing from the current layout, the
     * resulting exception is caught and printed.
     */
    public void hideConnectingIndicator(){
        try {
            View connectingIndicator = (View) findViewById(R.id.small_connecting_indicator_player);
            connectingIndicator.setVisibility(View.GONE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the TV or regular search dialog. A non-empty query closes the dialog and filters the
     * current category through onSearchSubmit.
     */
    public void showSearchDialog(){
        try {
            final EditText et;
            final Button search;
            final Button cancel;
            final Dialog d = new Dialog(M3uMoviesActivity.this);
            LayoutInflater inflater =getLayoutInflater();
            View dialog_search;
            if(HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)){
                dialog_search = inflater.inflate(R.layout.vod_search_dialog_tv, null);
            }
            else {
                dialog_search = inflater.inflate(R.layout.vod_search_dialog, null);
            }
            et = (EditText) dialog_search.findViewById(R.id.search_et);
            search = (Button) dialog_search.findViewById(R.id.search_ok_button);
            cancel = (Button) dialog_search.findViewById(R.id.search_cancel_button);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(dialog_search);
            try{
                d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception e){
                e.printStackTrace();
            }
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty query only shows a toast and keeps the dialog open, so filterMovies
                    // never receives an empty string from here.
                    if (et != null && et.getText().toString().isEmpty()) {
                        Toast.makeText(M3uMoviesActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        if (d.isShowing()) {
                            d.dismiss();
                        }
                        String query = et.getText().toString();
                        onSearchSubmit(M3uMoviesActivity.this, query);
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (d.isShowing()) {
                        d.dismiss();
                    }
                }
            });
            d.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the indicator that LoadGroupTask later hides. As with hiding, a missing view is caught
     * and printed.
     */
    public void showConnectingIndicator(){
        try {
            View connectingIndicator = (View) findViewById(R.id.small_connecting_indicator_player);
            connectingIndicator.setVisibility(View.VISIBLE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

}
