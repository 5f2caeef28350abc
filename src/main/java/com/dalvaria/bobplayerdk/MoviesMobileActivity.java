/*
 * Shows movie categories in a side list and the chosen category's movies in a grid. List positions
 * 0, 1 and 2 are handled as the full list, favourites and history, and position p of 3 or more
 * maps to group p - 3. The shared items vector backs the grid adapter: each category click clears
 * it, refills it from MediaLists, the favourites store or the history store, and notifies the
 * adapter. Tapping a movie posts a get_vod_info request and opens the detail screen for a result.
 * A long press opens an add, remove or delete dialog, and a clock view is refreshed every 20
 * seconds until onDestroy.
 */
package com.dalvaria.bobplayerdk;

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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.playsupremetvapk.live.R;

import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.util.LocaleHelper;
import app.adapters.CategoryLabelMobileAdapter;
import app.adapters.ListItemAdapter;
import app.model.Movie;
import app.model.SeriesSection;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class MoviesMobileActivity extends AppCompatActivity {

    /**
     * Backing list handed to gridAdapter in onCreate. Every loader, search and dialog mutates this
     * same vector in place and then notifies the adapter, so assigning a new vector here would
     * leave the grid drawing the old one.
     */
    public Vector<Movie> items =new Vector<>();
    /**
     * Left half of the "n / total" counter. It is set to 1 after a search or after a favourites or
     * history rebuild; the category click handler shows whatever value it last held.
     */
    public int selectedPosition = 0;
    /**
     * Read from a boolean resource in onCreate; it picks the tablet branch, which also hides the
     * action bar and system UI.
     */
    public boolean isTablet;
    /**
     * True only while list position 2 is shown. The long-press handler reads it to choose the
     * history-delete dialog over the favourites dialog.
     */
    public boolean showingHistory = false;
    /**
     * Set by a long press so that the tap the grid may still deliver for the same press is
     * ignored. It is cleared by every dialog button and by any selection change in the category
     * list.
     */
    public boolean suppressItemClick = false;
    public TextView channelsCountView;
    /**
     * Static, so it outlives this activity. onCreate creates it only while it is null, so later
     * instances reuse the FavouritesDb built by the first one.
     */
    public static FavouritesDb favouritesStore;
    public HistoryDb historyStore;
    /**
     * True only while list position 1 is shown. It makes the long-press dialog remove-only, makes
     * onActivityResult rebuild the favourites grid, and is sent to the detail screen as isFav.
     */
    public boolean showingFavourites = false;
    public RelativeLayout topLayout;
    /**
     * Stream id of the movie long-pressed last, without the serverUser prefix. The favourite
     * button handlers read it at click time and add the prefix themselves.
     */
    public String selectedVodId = "";
    public ListView categoryList;
    public GridView channelGrid;
    public TextView dateTimeView;
    /**
     * Form fields for the next get_vod_info POST. The grid tap handler builds them, and getParams
     * in fetchVodInfo copies them when Volley builds the request body.
     */
    public HashMap<String, String> requestParams;
    /**
     * Created lazily on the first fetchVodInfo call and reused for every later request.
     */
    public RequestQueue requestQueue;
    /**
     * Category list position last clicked, counting the three special rows, so the first real
     * group is 3. It is sent to the detail screen as catIndex.
     */
    public int categoryIndex;
    public Button sortButton;
    public ListItemAdapter gridAdapter;
    public EditText searchEdit;
    public ImageButton searchButton;

    /**
     * items.size() captured at the last counter update; it is the right half of "n / total".
     */
    public int channelCount;

    @Override
    public void attachBaseContext(Context newBase) {

        // The base context is wrapped before it reaches the framework, because resources are
        // resolved from this context. Doing it later, in onCreate, would be too late for views
        // already inflated.
        super.attachBaseContext(LocaleHelper.wrap(newBase));

    }

    /**
     * Loads one regular group into the grid. execute runs onPreExecute at once on the calling UI
     * thread, so items is already filled and sorted when the click handler reads items.size()
     * right after. doInBackground does nothing, and onPostExecute, posted later, only refreshes
     * the grid.
     */
    public class CategoryLoadTask extends AsyncTask<String, Void, String> {

        public void onPreExecute() {
            super.onPreExecute();
            try{
                // Appends rather than replaces. The caller must clear items first, which the
                // category click handler does before creating the task.
                items.addAll(category.movies);
                // Sorts by the saved choice without refreshing, because onPostExecute refreshes
                // the grid afterwards.
                sortItems(false);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        /**
         * Group whose movies list is copied into items.
         */
        public SeriesSection category;
        public CategoryLoadTask(SeriesSection category){
            this.category = category;
        }

        /**
         * No background work; the null result only triggers onPostExecute.
         */
        public String doInBackground(String[] parms) {
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            try{
                // Notifies the adapter, redraws and scrolls back to the first cell so a long list
                // doesn't open at the previous scroll offset.
                gridAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as CategoryLoadTask for list position 0. It fills items with every entry of
     * MediaLists.categoryEntries and clears both view flags, so long presses open the plain add or
     * remove favourite dialog.
     */
    public class FullListLoadTask extends AsyncTask<String, Void, String> {

        public void onPreExecute() {
            super.onPreExecute();
            try{
                // Both flags are cleared here because the click handler's branch for position 0
                // does not clear them itself.
                showingHistory = false;
                showingFavourites = false;
                // Appends; the click handler cleared items before execute.
                items.addAll(MediaLists.categoryEntries);
                sortItems(false);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public String doInBackground(String[] parms) {
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            try{
                gridAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the grid content with entries of MediaLists.categoryEntries whose name contains the
     * text, ignoring case. For example, "man" matches both "Batman" and "MANHUNT". It always
     * searches the full list, whatever category is selected. The results keep list order because
     * sortItems is not called, and the view flags are left as they were.
     */
    public final void searchItems(String text){
        // An empty string leaves the grid untouched. The search button already rejects blank text
        // after trimming, so this only guards other callers.
        if(text.length() == 0)return;
        items.clear();
        for (Movie movie : MediaLists.categoryEntries){
            // Both sides are lower-cased, so the match is a plain case-insensitive substring test,
            // not a prefix or word match.
            if(movie.name.toLowerCase().contains(text.toLowerCase())){
                items.add(movie);
            }
        }
        gridAdapter.notifyDataSetChanged();


        try {
            // The counter resets to the first cell, so four matches read "1 / 4".
            selectedPosition = 1;

            channelCount = items.size();
            if(channelsCountView!=null)
                channelsCountView.setText(selectedPosition+" / "+channelCount);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds MediaLists.vodNames, the shared list of favourite stream ids, from the favourites
     * store without touching items. Stored ids are AppConfig2.serverUser followed by a movie key.
     * With prefix P, a stored "P123" is looked up as key "123" in Movie.moviesById, and the found
     * movie's streamId is what gets added. Ids with another prefix, or with keys not loaded in
     * moviesById, are skipped. The argument "yes" in any case also redraws the grid; any other
     * value only updates the list.
     */
    public final void refreshFavourites(String refresh){
        try {
            // With no store the list is left as it was; only the optional redraw still happens.
            if (favouritesStore!=null){
                MediaLists.vodNames.clear();

                for (String id : favouritesStore.getVodFavourites()) {
                    // Each id has its own try, so one bad entry is logged and the loop moves on to
                    // the rest.
                    try {
                        if(id.startsWith(AppConfig2.serverUser)){
                            if(Movie.moviesById.get(id.substring(AppConfig2.serverUser.length())) != null){
                                MediaLists.vodNames.add(Movie.moviesById.get(id.substring(AppConfig2.serverUser.length())).streamId);

                            }
                        }


                    } catch (Exception ef) {
                        ef.printStackTrace();
                    }
                }




            }
            // onCreate passes "no" because gridAdapter does not exist yet at that point; later
            // callers pass "yes".
            if(refresh.equalsIgnoreCase("yes")){
                Log.d("MoviesMobileActivity", "updateFavouriteChIdsList: called... "+ MediaLists.vodNames.size());
                gridAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the return from the detail screen opened in fetchVodInfo, matched by the same
     * request code 7274. resultCode is not checked, so any return counts. While the favourites
     * view is shown, items and vodNames are both rebuilt from the store so the grid matches its
     * current contents. In any other view, only vodNames is rebuilt and the grid redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        Log.d("MoviesMobileActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 7274) {
            try {
                if(showingFavourites){
                    // Without a store, items is left untouched and nothing is redrawn.
                    if(favouritesStore == null) return;
                    items.clear();
                    MediaLists.vodNames.clear();

                    for (String id : favouritesStore.getVodFavourites()) {
                        try {
                            if(id.startsWith(AppConfig2.serverUser)){
                                if(Movie.moviesById.get(id.substring(AppConfig2.serverUser.length())) != null){
                                    // Favourites are listed in the store's order and are not
                                    // passed through sortItems.
                                    items.add(Movie.moviesById.get(id.substring(AppConfig2.serverUser.length())));
                                    MediaLists.vodNames.add(Movie.moviesById.get(id.substring(AppConfig2.serverUser.length())).streamId);

                                }
                            }


                        } catch (Exception ef) {
                            ef.printStackTrace();
                        }
                    }
                    gridAdapter.notifyDataSetChanged();
                    channelGrid.invalidate();
                    categoryList.clearFocus();

                    try {
                        // The counter resets to "1 / n" for the rebuilt list.
                        selectedPosition = 1;
                        channelCount = items.size();
                        if(channelsCountView!=null)
                            channelsCountView.setText(selectedPosition+" / "+channelCount);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Returning here skips refreshFavourites, because the loop above already
                    // rebuilt vodNames.
                    return;
                }
                // Outside the favourites view, items stays as is; only vodNames and the redraw
                // change.
                refreshFavourites("yes");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Setup order matters. The stores exist before refreshFavourites, items is filled and sorted
     * before gridAdapter is created over it, and the listeners that use gridAdapter are attached
     * last. sortItems is therefore called with false here, since there is no adapter to refresh
     * yet.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        setContentView(R.layout.activity_movies_mobile);

        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Loads the drawable resource through Glide and applies it as the header background.
            // The target's callbacks fall back to a solid color while loading and on failure.
            Glide.with(this)
                    .load(Integer.valueOf(R.drawable.time_format_background))
                    .into(new CustomTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            // The target is raw, so the resource arrives as Object and is cast
                            // back to the Drawable Glide produced.
                            final Drawable image = (Drawable) resource;
                            topLayout.setBackground(image);

                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });

        } catch (Exception e) {
            // If setting up the load throws, the header still gets the fallback color.
            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();

        }

        TextView movieNameIs = (TextView) findViewById(R.id.movie_name_is);
        TextView genre = (TextView) findViewById(R.id.genre);
        TextView age = (TextView) findViewById(R.id.age);
        TextView yearMovie = (TextView) findViewById(R.id.year);
        TextView lengthMovie = (TextView) findViewById(R.id.length);
        RatingBar ratingBarMovie = (RatingBar) findViewById(R.id.rating_bar);
        TextView directryMovie = (TextView) findViewById(R.id.director);
        TextView actorsMovie = (TextView) findViewById(R.id.actors);
        TextView descriptionMovie = (TextView) findViewById(R.id.description);
        ImageView moviePoster = (ImageView) findViewById(R.id.poster);

        items.clear();
        // On tablets the window is fullscreen with the screen kept on, the action bar hidden and
        // HomeActivity hides the system UI. Phones only get the fullscreen and keep-screen-on
        // flags.
        if(isTablet){
            //fullscreen
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //set keep screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            // getActionBar can return null, for example under a theme without a framework action
            // bar, hence the check.
            ActionBar actionBar = getActionBar();
            if(actionBar!=null)
                actionBar.hide();
            HomeActivity.hideSystemUi(MoviesMobileActivity.this);
        }else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            dateTimeView = (TextView) findViewById(R.id.vod_date_time);
            Calendar c = Calendar.getInstance();
            // Both formatters use the default locale, giving a 24-hour "HH:mm", a separator, then
            // the full weekday name, day, full month name and year.
            SimpleDateFormat df_time = new SimpleDateFormat("HH:mm");
            SimpleDateFormat df_date = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeView.setText(""+df_time.format(c.getTime())+" | "+df_date.format(c.getTime()));
            // The first refresh comes 20000 ms later; clockTicker then reposts itself on the same
            // interval.
            new Handler().postDelayed(clockTicker, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Keeps the soft keyboard hidden on entry even though the layout holds the search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        // Created only once per process, since the field is static.
        if (favouritesStore == null) {
            favouritesStore = new FavouritesDb(this);
        }
        // A new history store is opened for each activity instance.
        historyStore = new HistoryDb(this);
        // Passing "no" fills vodNames now without a redraw, because channelGrid has no adapter
        // yet.
        refreshFavourites("no");

        sortButton = (Button) findViewById(R.id.sort_btn);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the static helper, which opens showSortDialog on this activity.
                onSortClick(MoviesMobileActivity.this);

            }
        });
        categoryList = (ListView) findViewById(R.id.cat_list);
        channelGrid = (GridView) findViewById(R.id.vod_chan_list);
        channelsCountView = (TextView) findViewById(R.id.channels_count);
        // Lets D-pad focus move right from the category list to the grid and back left again.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        channelGrid.setNextFocusLeftId(R.id.cat_list);
        // The click handler treats positions 0 to 2 as special rows and maps any position p of 3
        // or more to movieGroups index p - 3.
        categoryList.setAdapter(new CategoryLabelMobileAdapter(this, MediaLists.getMovieGroupNames()));
        categoryList.requestFocus();
        // Position 3 is the row the click handler maps to movieGroups index 0, the same group
        // loaded into items just below, so the highlight matches the grid.
        categoryList.setSelection(3);
        items.clear();
        // movieGroups must hold at least one group here; this lookup is outside any try.
        SeriesSection category = MediaLists.movieGroups.get(0);
        // contains("adult") already matches "adults", so any name containing that word in any
        // case, such as "Adult Movies" or "ADULTS", goes through the PIN dialog.
        if(category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult")){
            // Movies are added only after the correct PIN, so a locked first group leaves the grid
            // empty until then.
            unlockCategory(category);
        } else {
            items.addAll(category.movies);
        }
        // Runs before gridAdapter exists, so it only reorders; on a locked first group items is
        // still empty here.
        sortItems(false);
        // The adapter wraps the same items vector that every loader fills later.
        gridAdapter = new ListItemAdapter(this,R.layout.category_text_item96, items);
        gridAdapter.notifyDataSetChanged();
        channelGrid.setAdapter(gridAdapter);
        // Rebuilds the grid for the clicked list row and records the position in categoryIndex.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long rowId) {
                try {
                    items.clear();
                    categoryIndex = position;
                    if(position == 0){
                        // Position 0 shows every movie through FullListLoadTask, which also sets
                        // both view flags to false.
                        new FullListLoadTask().execute();

                    }
                    else if(position == 1){
                        // Position 1 shows favourites. items and vodNames are rebuilt in one pass
                        // over the store, using the same prefix and lookup rules as
                        // refreshFavourites, and the result is not sorted.
                        MediaLists.vodNames.clear();
                        showingHistory = false;
                        showingFavourites = true;
                        for (String id : favouritesStore.getVodFavourites()) {
                            try {
                                if(id.startsWith(AppConfig2.serverUser)){
                                    if(Movie.moviesById.get(id.substring(AppConfig2.serverUser.length())) != null){
                                        items.add(Movie.moviesById.get(id.substring(AppConfig2.serverUser.length())));
                                        MediaLists.vodNames.add(Movie.moviesById.get(id.substring(AppConfig2.serverUser.length())).streamId);

                                    }
                                }


                            } catch (Exception ef) {
                                ef.printStackTrace();
                            }
                        }
                        gridAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);

                    }else if(position == 2){
                        // Position 2 shows history. The ids are read from last to first, so the
                        // entry stored last is shown first; only ids with the current prefix that
                        // resolve in Movie.moviesById are included.
                        showingHistory = true;
                        showingFavourites = false;
                        try {
                            Vector<String> ids = historyStore.getVodHistory();
                            for (int ix = ids.size()-1; ix >= 0; ix--) {
                                String id = ids.get(ix);
                                if(id.startsWith(AppConfig2.serverUser)){
                                    if(Movie.moviesById.get(id.substring(AppConfig2.serverUser.length())) != null){
                                        items.add(Movie.moviesById.get(id.substring(AppConfig2.serverUser.length())));

                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        gridAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);

                    }else{
                        showingHistory = false;
                        showingFavourites = false;
                        // Position p of 3 or more maps to movieGroups index p - 3; for example,
                        // position 5 loads group 2.
                        SeriesSection category = MediaLists.movieGroups.get(position - 3);
                        if(category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult")){
                            unlockCategory(category);
                        } else {
                            // Unlocked groups load through CategoryLoadTask, whose onPreExecute
                            // fills items before execute returns.
                            new CategoryLoadTask(category).execute();
                        }

                    }
                    // items.size() is final here for every branch except a locked group. For a
                    // locked group the movies arrive only after the PIN, so the count read here is
                    // 0.
                    try{
                        channelCount = items.size();
                        if(channelsCountView!=null)
                            channelsCountView.setText(selectedPosition+" / "+channelCount);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                try {
                    // Any selection change in the category list re-enables grid taps, so a press
                    // the dialog left suppressed doesn't block later taps.
                    suppressItemClick = false;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // Ignores the tap that the grid can deliver for the same press after a long
                    // press.
                    if(suppressItemClick) return;
                    Movie m = items.get(position);
                    requestParams = new HashMap<String, String>();
                    requestParams.clear();
                    // These fields become the POST form body through getParams in fetchVodInfo:
                    // portalKey as username, deviceId as password, the action name and the movie's
                    // stream id.
                    requestParams.put("username", AppConfig2.portalKey);
                    requestParams.put("password", AppConfig2.deviceId);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", m.streamId);
                    // The grid position is forwarded so the detail screen receives it as mIndex.
                    fetchVodInfo(position);



                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Chooses the dialog from showingHistory: delete from history, remove-only in the
        // favourites view, or add or remove anywhere else. The handler returns false, so the press
        // is not consumed and the grid can still deliver a tap on release. suppressItemClick is
        // set first for that reason.
        channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int position, long arg3) {
                suppressItemClick = true;

                boolean historyKind = showingHistory;
                final Dialog dialog;
                final Movie movie = items.get(position);
                // items.get returns whatever the vector holds; a null entry aborts without opening
                // a dialog.
                if (movie == null) {
                    return false;
                }

                // Only the history text is set here. Its buttons are wired in the second
                // historyKind block further down, once both branches have produced a dialog.
                if (historyKind) {
                    dialog = new Dialog(MoviesMobileActivity.this);
                    View alertLayout = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(alertLayout);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final TextView titleText = (TextView) alertLayout.findViewById(R.id.history_text);
                    final Button btnConfirm = (Button) alertLayout.findViewById(R.id.dialog_yes);
                    final Button btnCancel = (Button) alertLayout.findViewById(R.id.dialog_no);

                    // Not cancelable, so the dialog closes only through a button, and every button
                    // clears suppressItemClick.
                    dialog.setCancelable(false);
                    titleText.setText(getResources().getString(R.string.do_you_want_to_delete) + movie.name + getResources().getString(R.string.from_history));

                } else {
                    dialog = new Dialog(MoviesMobileActivity.this);
                    View alertLayout = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(alertLayout);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final TextView titleText = (TextView) alertLayout.findViewById(R.id.fav_text);
                    final Button btnOkay = (Button) alertLayout.findViewById(R.id.dialog_okay);
                    final Button btnCancel = (Button) alertLayout.findViewById(R.id.dialog_cancel);

                    // Remembered here so the button handlers, which run later, know which movie to
                    // add or remove.
                    selectedVodId = movie.streamId;
                    boolean isFav = showingFavourites;
                    dialog.setCancelable(false);

                    // In the favourites view the okay button always removes. It then rebuilds
                    // items and vodNames from the store, so the removed movie disappears from the
                    // grid at once.
                    if (isFav) {
                        titleText.setText(getResources().getString(R.string.do_you_want_to_remove) + movie.name + getResources().getString(R.string.from_favourites));
                        btnOkay.setText(getResources().getString(R.string.remove));

                        btnOkay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The key is built as serverUser plus stream id, the same format
                                // the store's ids are checked against everywhere else.
                                favouritesStore.removeVodFavourite(AppConfig2.serverUser + selectedVodId);

                                items.clear();
                                MediaLists.vodNames.clear();
                                for (String id : favouritesStore.getVodFavourites()) {
                                    try {
                                        if(id.startsWith(AppConfig2.serverUser)){
                                            if(Movie.moviesById.get(id.substring(AppConfig2.serverUser.length())) != null){
                                                items.add(Movie.moviesById.get(id.substring(AppConfig2.serverUser.length())));
                                                MediaLists.vodNames.add(Movie.moviesById.get(id.substring(AppConfig2.serverUser.length())).streamId);

                                            }
                                        }
                                    } catch (Exception ef) {
                                        ef.printStackTrace();
                                    }
                                }
                                Log.d("MoviesMobileActivity", "onClick: " + items.size());
                                gridAdapter.notifyDataSetChanged();
                                channelGrid.invalidate();
                                categoryList.clearFocus();
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();


                                try {
                                    // The counter resets to "1 / n" for the shortened list.
                                    selectedPosition = 1;
                                    channelCount = items.size();

                                    if(channelsCountView!=null)
                                        channelsCountView.setText(selectedPosition+" / "+channelCount);

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                suppressItemClick = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    suppressItemClick = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        // Outside the favourites view, the text and button label reflect whether
                        // the prefixed id is in the store when the dialog opens.
                        Vector<String> ids = favouritesStore.getVodFavourites();
                        if (ids.contains(AppConfig2.serverUser + selectedVodId)) {
                            titleText.setText(getResources().getString(R.string.do_you_want_to_remove) + movie.name + getResources().getString(R.string.from_favourites));
                            btnOkay.setText(getResources().getString(R.string.remove));
                        } else {
                            titleText.setText(getResources().getString(R.string.do_you_want_to_add) + movie.name + getResources().getString(R.string.to_favourite));
                            btnOkay.setText(getResources().getString(R.string.add));
                        }

                        btnOkay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The store is checked again at click time, so the button toggles
                                // the stored state, whatever the label said.
                                Vector<String> ids = favouritesStore.getVodFavourites();

                                if (ids.contains(AppConfig2.serverUser + selectedVodId)) {
                                    favouritesStore.removeVodFavourite(AppConfig2.serverUser + selectedVodId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                } else {
                                    favouritesStore.addVodFavourite(AppConfig2.serverUser + selectedVodId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }

                                // Only vodNames and the redraw are needed here, since items is not
                                // the favourites list in this view.
                                refreshFavourites("yes");

                                suppressItemClick = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    suppressItemClick = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                // The history layout is already the dialog's content, so its yes and no buttons
                // are found through the dialog itself.
                if (historyKind) {
                    final Dialog finalDialog = dialog;
                    dialog.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Removes the prefixed id, then rebuilds items from the remaining
                                // history in the same reverse order used when the view was opened.
                                historyStore.removeVodHistory(AppConfig2.serverUser + movie.streamId);
                                items.clear();
                                Vector<String> ids = historyStore.getVodHistory();
                                for (int ix = ids.size()-1; ix >= 0; ix--) {
                                    String id = ids.get(ix);
                                    if(id.startsWith(AppConfig2.serverUser)){
                                        if(Movie.moviesById.get(id.substring(AppConfig2.serverUser.length())) != null){
                                            items.add(Movie.moviesById.get(id.substring(AppConfig2.serverUser.length())));

                                        }
                                    }
                                }
                                gridAdapter.notifyDataSetChanged();
                                channelGrid.invalidate();
                                categoryList.clearFocus();

                                try {
                                    // The counter resets to "1 / n" for the rebuilt history.
                                    selectedPosition = 1;
                                    channelCount = items.size();
                                    if(channelsCountView!=null)
                                        channelsCountView.setText(selectedPosition+" / "+channelCount);

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                suppressItemClick = false;
                                if (finalDialog != null && finalDialog.isShowing()) {
                                    finalDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    final Dialog finalDialog1 = dialog;
                    dialog.findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                suppressItemClick = false;
                                if (finalDialog1 != null && finalDialog1.isShowing()) {
                                    finalDialog1.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
                // Shown only after the buttons of whichever layout was inflated have their
                // listeners.
                dialog.show();
                return false;
            }
        });
        channelGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        /*
         * search dialog code
         */

        searchEdit = (EditText) findViewById(R.id.search_et);
        searchButton = (ImageButton) findViewById(R.id.movie_drama_search_button);

        LinearLayout searchLayout = (LinearLayout)findViewById(R.id.search_dialog);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input only shows a toast; anything else is passed
                // trimmed to searchItems.
                if(searchEdit != null && searchEdit.getText().toString().trim().isEmpty() ){
                    Toast.makeText(MoviesMobileActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    return;
                }
                searchItems(searchEdit.getText().toString().trim());
            }
        });




    }



    /**
     * Asks for a PIN before showing a locked group. Empty or whitespace-only input only shows a
     * toast. On a match the group's movies are appended to items, which the caller has cleared,
     * without sortItems, and the grid scrolls to the top. Cancel closes the dialog and leaves
     * items as it was, empty for a category click.
     */
    public void unlockCategory(SeriesSection category){


        try {
            final Dialog dialog = new Dialog(this);
            View dialogLayout=getLayoutInflater().inflate(R.layout.lock_dialog, null);

            final EditText pinCode=(EditText)dialogLayout.findViewById(R.id.lock_et);
            final Button buttonOk=(Button)dialogLayout.findViewById(R.id.lock_ok_button);
            final Button buttonCancel=(Button)dialogLayout.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(pinCode.getText().toString().equals("") || pinCode.getText().toString().trim().isEmpty() ){
                        Toast.makeText(MoviesMobileActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The raw, untrimmed text must equal AppConfig2.pinCode exactly, so a correct
                    // PIN typed with a trailing space is rejected.
                    if(!pinCode.getText().toString().equals(AppConfig2.pinCode) ){
                        Toast.makeText(MoviesMobileActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // category is read from the enclosing call when OK is pressed, so it is the
                    // group that opened this dialog.
                    items.addAll(category.movies);
                    gridAdapter.notifyDataSetChanged();
                    channelGrid.setSelection(0);
                    if(dialog.isShowing()){
                        dialog.dismiss();

                    }
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static entry point used by the sort button; it only forwards to showSortDialog.
     */
    public static void onSortClick(MoviesMobileActivity activity) {
        activity.showSortDialog();
    }

    /**
     * Static entry point used by the sort dialog's checkboxes; it forwards to sortItems.
     */
    public static void sortAndRefresh(MoviesMobileActivity ctx, boolean reFresh){
        ctx.sortItems(reFresh);
    }

    /**
     * Reorders items in place by the choice saved under stb_sort_Pref_name. "stb_sort_latest" puts
     * the newest added date first, "stb_sort_rating" puts the highest rating string first, and
     * "stb_sort_ascending" or "stb_sort_descending" order by name, ignoring case. The default, or
     * any unknown value, keeps the current order. reFresh true also notifies the grid and scrolls
     * it to the top.
     */
    public final void sortItems(boolean reFresh) {
        try {
            SharedPreferences sortPref9 = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
            String stb_sort_Pref_name = sortPref9.getString("stb_sort_Pref_name", "stb_sort_default");

            if(!stb_sort_Pref_name.equals("stb_sort_default")){
                if(stb_sort_Pref_name.equals("stb_sort_latest")){
                    Collections.sort(items, new Comparator<Movie>() {
                        @Override
                        public int compare(Movie lhs, Movie rhs) {
                            int result = 0;
                            try {
                                // added must parse as "MM-dd-yyyy HH:mm:ss". rhs is compared
                                // against lhs, so later timestamps sort first; a null or
                                // unparsable value makes the pair compare as equal.
                                if(lhs.added != null && rhs.added != null)
                                    result = (new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").parse(rhs.added)).compareTo(new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").parse(lhs.added));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return result;
                        }
                    });
                }
                else if(stb_sort_Pref_name.equals("stb_sort_rating")){
                    Collections.sort(items, new Comparator<Movie>() {
                        @Override
                        public int compare(Movie lhs, Movie rhs) {
                            int result = 0;
                            try {
                                // Ratings are compared as strings, character by character, not as
                                // numbers. For example, "9.5" vs "10" compares '9' with '1', so
                                // "9.5" counts as higher and is listed first.
                                if(lhs.rating != null && rhs.rating != null)
                                    result = rhs.rating.compareToIgnoreCase(lhs.rating);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return result;
                        }
                    });
                }
                else if(stb_sort_Pref_name.equals("stb_sort_ascending")){
                    Collections.sort(items, new Comparator<Movie>() {
                        @Override
                        public int compare(Movie lhs, Movie rhs) {
                            int result = 0;
                            try {
                                if(lhs.name != null && rhs.name != null)
                                    result = lhs.name.compareToIgnoreCase(rhs.name);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return result;
                        }
                    });
                }
                else if(stb_sort_Pref_name.equals("stb_sort_descending")){
                    Collections.sort(items, new Comparator<Movie>() {
                        @Override
                        public int compare(Movie lhs, Movie rhs) {
                            int result = 0;
                            try {
                                if(lhs.name != null && rhs.name != null)
                                    result = rhs.name.compareToIgnoreCase(lhs.name);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return result;
                        }
                    });
                }
            }

            // Only callers that run after gridAdapter exists pass true.
            if(reFresh){
                gridAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts the form fields in requestParams to AppConfig2.serverUser + AppConfig2.apiPathBackup.
     * The JSON response must hold an "info" object and a "movie_data" object. Missing info keys
     * become "n/a", and the stream_id, name and container_extension fields of movie_data are
     * required. A missing required field throws a JSONException that is caught and logged, so the
     * detail screen does not open. Network errors are only logged.
     */
    public final void fetchVodInfo( final int position){

        StringRequest request = new StringRequest(Request.Method.POST, AppConfig2.serverUser + AppConfig2.apiPathBackup, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {


                    Log.d("MoviesMobileActivity", "onResponse: "+response);
                    JSONObject movieInfo = new JSONObject(response);
                    JSONObject info =  movieInfo.getJSONObject("info");
                    // Each optional info field follows the same pattern: take the string if the
                    // key exists, otherwise use "n/a".
                    Boolean hasYoutube = info.has("youtube_trailer");
                    String youtubeTrailer = hasYoutube?info.getString("youtube_trailer"):"n/a";

                    Boolean hasImage = info.has("movie_image");
                    String movieImage = hasImage?info.getString("movie_image"):"n/a";

                    Boolean hasGenre = info.has("genre");
                    String genre = hasGenre?info.getString("genre"):"n/a";
                    Boolean hasPlot = info.has("plot");
                    String plot = hasPlot?info.getString("plot"):"n/a";
                    Boolean hasCast = info.has("cast");
                    String cast = hasCast?info.getString("cast"):"n/a";
                    Boolean hasRating = info.has("rating");
                    String rating = hasRating?info.getString("rating"):"n/a";
                    Boolean hasDirector = info.has("director");
                    String director = hasDirector?info.getString("director"):"n/a";
                    Boolean hasReleaseDate = info.has("releasedate");
                    String releaseDate = hasReleaseDate?info.getString("releasedate"):"n/a";
                    Boolean hasDuration = info.has("duration");
                    String duration = hasDuration?info.getString("duration"):"n/a";

                    String backdropUrl = "null";
                    try {
                        // Takes the first element of the backdrop_path array. A missing key gives
                        // "null", and an empty or non-array value throws and also leaves "null".
                        backdropUrl = info.has("backdrop_path")? (String) info.getJSONArray("backdrop_path").get(0):"null";
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // getJSONObject and getString throw when a key is absent, unlike the has
                    // checks above.
                    JSONObject movie_data = movieInfo.getJSONObject("movie_data");

                    String streamId = movie_data.getString("stream_id");
                    String name = movie_data.getString("name");
                    String streamExt = movie_data.getString("container_extension");

                    Intent startActivity12 = new Intent(MoviesMobileActivity.this, MoviesM3uDetailActivity.class);

                    startActivity12.putExtra("movieImage", movieImage);
                    startActivity12.putExtra("movieGenre", genre);
                    startActivity12.putExtra("moviePlot", plot);
                    startActivity12.putExtra("movieCast", cast);
                    startActivity12.putExtra("movieRating", rating);
                    startActivity12.putExtra("movieDirector", director);
                    startActivity12.putExtra("releaseDate", releaseDate);
                    startActivity12.putExtra("duration", duration);

                    startActivity12.putExtra("coverback", backdropUrl);
                    startActivity12.putExtra("youtube", youtubeTrailer);

                    startActivity12.putExtra("streamId", streamId);
                    startActivity12.putExtra("name", name);
                    startActivity12.putExtra("streamExt", streamExt);
                    //channel fav or not
                    startActivity12.putExtra("isFav", showingFavourites);
                    // mIndex is the grid position and catIndex the category list position,
                    // including the three special rows.
                    startActivity12.putExtra("mIndex", position);
                    startActivity12.putExtra("catIndex", categoryIndex);
                    // Started for a result, so onActivityResult, matching the same code 7274, runs
                    // when the detail screen closes.
                    MoviesMobileActivity.this.startActivityForResult(startActivity12, 7274);

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("MoviesMobileActivity", "Volley error : " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) {
                    return null;
                }

                Map<String, String> params = new HashMap<String, String>();
                for(String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }
        };

        // The queue is created on the first fetch and reused afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);



    }



    /**
     * Set in onDestroy and read by clockTicker to stop posting itself again.
     */
    public boolean destroyed;
    @Override
    public void onDestroy() {
        // Set before super so that a tick already posted sees it and does not post another.
        destroyed = true;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Back finishes the activity, but every key, back included, still reaches super.
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Five checkboxes map in order to default, latest, rating, ascending and descending, and the
     * saved choice starts checked. Each click unchecks the other four, commits its key, and, for
     * every choice but default, re-sorts and refreshes the grid at once. Default only saves; the
     * current order stays until the next load, since default does not reorder. The dialog stays
     * open after a choice and can be cancelled.
     */
    public final void showSortDialog(){
        try {

            Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.sort_option_dialog_tv);
            // Applies the DialogAnimation style to the dialog window.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CheckBox p1CheckBox = (CheckBox)dialog.findViewById(R.id.p1_checkbox);
            CheckBox p2CheckBox = (CheckBox)dialog.findViewById(R.id.p2_checkbox);
            CheckBox p3CheckBox = (CheckBox)dialog.findViewById(R.id.p3_checkbox);
            CheckBox p4CheckBox = (CheckBox)dialog.findViewById(R.id.p4_checkbox);
            CheckBox p5CheckBox = (CheckBox)dialog.findViewById(R.id.p5_checkbox);
            SharedPreferences sortPref9 = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
            String stb_sort_Pref_name = sortPref9.getString("stb_sort_Pref_name", "stb_sort_default");
            Log.d("MoviesMobileActivity", "=>: "+stb_sort_Pref_name);
            if(stb_sort_Pref_name.equals("stb_sort_default")){
                p1CheckBox.setChecked(true);
            }else if(stb_sort_Pref_name.equals("stb_sort_latest")){
                p2CheckBox.setChecked(true);
            }else if(stb_sort_Pref_name.equals("stb_sort_rating")){
                p3CheckBox.setChecked(true);
            }else if(stb_sort_Pref_name.equals("stb_sort_ascending")){
                p4CheckBox.setChecked(true);
            }else if(stb_sort_Pref_name.equals("stb_sort_descending")){
                p5CheckBox.setChecked(true);
            }
            p1CheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p2CheckBox.setChecked(false);
                    p3CheckBox.setChecked(false);
                    p4CheckBox.setChecked(false);
                    p5CheckBox.setChecked(false);
                    SharedPreferences sortPref9=MoviesMobileActivity.this.getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor= sortPref9.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_default");
                    // commit writes before returning, so the next sortItems call reads this value.
                    editor.commit();
                }
            });
            p2CheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p1CheckBox.setChecked(false);
                    p3CheckBox.setChecked(false);
                    p4CheckBox.setChecked(false);
                    p5CheckBox.setChecked(false);
                    SharedPreferences sortPref9=MoviesMobileActivity.this.getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor= sortPref9.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_latest");
                    editor.commit();
                    // Re-sorts the current items by the value just committed and redraws the grid
                    // from the top.
                    sortAndRefresh(MoviesMobileActivity.this, true);
                }
            });
            p3CheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p1CheckBox.setChecked(false);
                    p2CheckBox.setChecked(false);
                    p4CheckBox.setChecked(false);
                    p5CheckBox.setChecked(false);
                    SharedPreferences sortPref9=MoviesMobileActivity.this.getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor= sortPref9.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_rating");
                    editor.commit();
                    sortAndRefresh(MoviesMobileActivity.this, true);
                }
            });
            p4CheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p1CheckBox.setChecked(false);
                    p2CheckBox.setChecked(false);
                    p3CheckBox.setChecked(false);
                    p5CheckBox.setChecked(false);
                    SharedPreferences sortPref9=MoviesMobileActivity.this.getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor= sortPref9.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_ascending");
                    editor.commit();
                    sortAndRefresh(MoviesMobileActivity.this, true);
                }
            });
            p5CheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p1CheckBox.setChecked(false);
                    p2CheckBox.setChecked(false);
                    p3CheckBox.setChecked(false);
                    p4CheckBox.setChecked(false);
                    SharedPreferences sortPref9=MoviesMobileActivity.this.getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor= sortPref9.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_descending");
                    editor.commit();
                    sortAndRefresh(MoviesMobileActivity.this, true);
                }
            });

            dialog.setCancelable(true);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the clock text and, unless destroyed is set, posts itself again 20000 ms later. A
     * post already queued when onDestroy runs still fires once, updates the text and stops. If
     * anything here throws, the repost is skipped and the clock stops updating.
     */
    public Runnable clockTicker = new Runnable() {
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df_time = new SimpleDateFormat("HH:mm");
                SimpleDateFormat df_date = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                // The view can still be null if the lookup in onCreate failed.
                if (dateTimeView != null)
                    dateTimeView.setText(""+df_time.format(c.getTime())+" | "+df_date.format(c.getTime()));
                if(!destroyed)
                    new Handler().postDelayed(clockTicker, 20000);
            }catch (Exception e){
                Log.d("TimeTicker", "Exception in setTime");
            }

        }
    };



}
