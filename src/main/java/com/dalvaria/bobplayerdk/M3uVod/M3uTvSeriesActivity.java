/*
 * Shows series entries as a poster grid beside a category list. The first two rows of that list
 * are favourites and watch history, and every later row maps to MediaLists.historyEntries shifted
 * by two. Selecting a category is debounced through delayedLoadRunnable, while clicking one loads
 * it at once. Both paths refill the shared seriesItems and allItems vectors, then tell gridAdapter
 * to redraw. Clicking a tile records it in HistoryDb and opens one of three player activities
 * chosen by a stored preference. Long presses and the key matching AppConfig2.apiPort add or
 * remove favourites or delete history entries, and the search and sort dialogs reorder or narrow
 * seriesItems.
 */
package com.dalvaria.bobplayerdk.M3uVod;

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
import android.view.Display;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.StringListAdapter;
import app.adapters.CategoryLabelTvAdapter;
import app.model.ChannelGroup;
import app.model.ListItem;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.ui2.SeriesAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.util.LocaleHelper;

import com.dalvaria.bobplayerdk.ExoMoviesMobilePlayerActivity;
import com.dalvaria.bobplayerdk.HomeActivity;
import com.dalvaria.bobplayerdk.IjkBoxPlayerActivity;
import com.dalvaria.bobplayerdk.VlcMoviesMobileActivity;
import com.playsupremetvapk.live.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Favourite and history entries are stored as AppConfig2.serverUser followed by the item title.
 * Each reload keeps only entries that start with the current serverUser, looks up the rest in
 * ListItem.itemsById, and skips any entry with no match. For example, with serverUser "abc" the
 * stored entry "abcLost" is looked up as "Lost". The same loop appears in onActivityResult, the
 * category handlers, the dialogs and onKeyDown, so a change to the key format must be made in
 * every copy.
 */
public class M3uTvSeriesActivity extends AppCompatActivity {

    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;
    public boolean isTablet ;
    public SeriesAdapter gridAdapter;
    public GridView channelGrid;
    public ListView categoryList;
    /**
     * The list gridAdapter is built on, and what the grid shows. It is static, so it outlives a
     * single instance, which is why onCreate clears it before refilling it. Filtering and sorting
     * change only this vector.
     */
    public static Vector<ListItem> seriesItems=new Vector<ListItem>();
    /**
     * Unfiltered copy of the current category, refilled alongside seriesItems on every reload.
     * filterItems searches this vector, so a new search is not limited to the result of the
     * previous one.
     */
    public Vector<ListItem> allItems = new Vector<ListItem>();
    public HistoryDb history;
    /**
     * Static and created in onCreate only while still null, so later instances reuse the first
     * database object.
     */
    public static FavouritesDb favourites = null;
    public ImageView posterView;
    public TextView channelsCountView;
    /**
     * Count shown after the slash in channelsCountView; it is reset to seriesItems.size() after
     * each reload or filter.
     */
    public int total;

    public TextView titleView, groupLabel;

    public HorizontalScrollView horizontalScroll;
    /**
     * Set by the grid's back-key listener and consumed by onKeyDown, which then swallows that one
     * back press instead of finishing the activity.
     */
    public boolean categoryScrolled;
    public LinearLayout groupInfoLayout;
    /**
     * The two mode flags are set together with inFavouritesMode, and at most one of them is true.
     * Category 0 sets favourites, category 1 sets history, and LoadSeriesTask clears both. They
     * decide which long-press dialog appears and how onActivityResult and the AppConfig2.apiPort
     * key rebuild the grid.
     */
    public boolean inHistoryMode = false;

    public TextView dateTimeView;

    public ImageView loadingImage,searchButton;
    public RelativeLayout topLayout;
    /**
     * categorySelected stays false until the first selection event of the category list, so the
     * selection raised while the screen is being set up does not start a reload. categoryLoaded
     * stops delayedLoadRunnable from reposting itself once a load has run.
     */
    public boolean categorySelected,categoryLoaded;
    public Button sortButton;

    /**
     * SystemClock.uptimeMillis() of the latest category selection; delayedLoadRunnable waits until
     * more than 500 ms have passed since this value.
     */
    public long lastSelectTime;
    /**
     * Row of the category list: 0 is favourites, 1 is history, and 2 or more reads
     * MediaLists.historyEntries at categoryIndex - 2. It is also passed to the player as catIndex.
     */
    public int categoryIndex;
    /**
     * One-based index shown before the slash in the counter; grid selection sets it to pos + 1.
     */
    public int position=0;

    /**
     * Set by a long press so that grid clicks do nothing while its dialog is open. Either dialog
     * button, or a new category selection, clears it again.
     */
    public boolean ignoreItemClick = false;
    /**
     * Set in onDestroy; clockRunnable stops rescheduling itself once this is true.
     */
    public boolean destroyed;
    public boolean inFavouritesMode=false;

    /**
     * Title of the item targeted by the latest long press or AppConfig2.apiPort key; the favourite
     * handlers build the stored key from it when they run.
     */
    public String selectedName="";


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("M3uTvSeriesActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 99) {
            try {
                if (inFavouritesMode) {
                    seriesItems.clear();
                    allItems.clear();
                    MediaLists.recordNames.clear();

                    Vector<String> favs = favourites.getSeriesFavourites();
                    for (String favId : favs) {
                        try {
                            if (favId.startsWith(AppConfig2.serverUser)) {
                                if (ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())) != null) {
                                    seriesItems.add(ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())));
                                    allItems.add(ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())));
                                    MediaLists.recordNames.add(ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())).title);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("M3uTvSeriesActivity", "onClick: "+seriesItems.size());
                    gridAdapter.notifyDataSetChanged();
                    channelGrid.invalidate();
                    categoryList.clearFocus();
                    try {
                        // After the rebuild the counter reads "1 / n", where n is the number of
                        // favourites that still resolve through ListItem.itemsById.
                        position=1;
                        total = seriesItems.size();
                        if (channelsCountView != null)
                            channelsCountView.setText(position + " / " + total);

                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                }else{
                    refreshFavourites("yes");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs for every result code, not only for 99.
        HomeActivity.hideSystemUi(this);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isTablet comes from a resource flag. The display metrics and UiModeManager feed
        // HomeActivity.isTvDevice, which is checked again for adapters and dialogs so each one
        // uses its TV variant.
        isTablet=getResources().getBoolean(R.bool.isTablet);
        displayMetrics=new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        Log.d("M3uTvSeriesActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_m3u_tv_series_tv);
        }else{
            setContentView(R.layout.activity_m3u_tv_series);
        }

        // Tablets also hide the action bar and the system UI; other devices only get full screen
        // and keep-screen-on.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            android.app.ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        try{
            // topLayout is looked up before the Glide request because every callback draws on it.
            // Load start and load failure both show the plain setting background colour, and
            // onLoadCleared leaves whatever background is already set.
            topLayout=findViewById(R.id.top_relative_layout);
            Glide.with(this)
                    .load(R.drawable.back1133)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            Drawable drawable = resource;
                            topLayout.setBackground(drawable);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }catch(Exception e){
            // If building the request throws, the same plain colour is used as a fallback.
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }


        titleView = (TextView)findViewById(R.id.movie_name_is);
        TextView genreView = (TextView)findViewById(R.id.genre);
        TextView ageView = (TextView)findViewById(R.id.age);
        TextView yearView = (TextView)findViewById(R.id.year);
        TextView lengthView = (TextView)findViewById(R.id.length);
        RatingBar ratingBar = (RatingBar)findViewById(R.id.rating_bar);
        TextView directorView = (TextView)findViewById(R.id.director);
        TextView actorsView = (TextView)findViewById(R.id.actors);
        TextView descriptionView = (TextView)findViewById(R.id.description);
        posterView = (ImageView)findViewById(R.id.poster);

        // Both vectors are emptied first because seriesItems is static and can still hold a
        // previous instance's items.
        seriesItems.clear();
        allItems.clear();

        groupInfoLayout = (LinearLayout) findViewById(R.id.group_info_layout);
        groupLabel = (TextView) findViewById(R.id.channels_category);
        categorySelected = false;

        history = new HistoryDb(this);

        if (favourites == null) {
            favourites = new FavouritesDb(this);
        }

        // Passing "no" only fills MediaLists.recordNames and skips the adapter refresh, because
        // gridAdapter is not created until further down in this method.
        refreshFavourites("no");

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        try {
            // The clock shows the time as HH:mm, then the weekday, day, month name and year.
            // clockRunnable keeps it current every 20 seconds on a Handler bound to the main
            // thread.
            dateTimeView=(TextView)findViewById(R.id.vod_date_time);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat formattedDate = new SimpleDateFormat("EEEE, dd. MMMM yyyy");


            String currentDateTime = sdf.format(c.getTime())+" | "+formattedDate.format(c.getTime());
            dateTimeView.setText(currentDateTime);
            new Handler().postDelayed(clockRunnable, 20000);
        }catch(Exception e){e.printStackTrace();}


        horizontalScroll = (HorizontalScrollView) findViewById(R.id.hor_scroll_view);
        loadingImage=(ImageView)findViewById(R.id.sample_img);


        searchButton = (ImageView) findViewById(R.id.search_btn);
        sortButton = (Button) findViewById(R.id.sort_btn);

        // Search and sort start hidden. They appear 700 ms after D-pad right moves focus into the
        // grid, and are hidden again whenever the category list gains focus or changes selection.
        searchButton.setVisibility(View.INVISIBLE);
        sortButton.setVisibility(View.INVISIBLE);


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSortDialogFromStatic(M3uTvSeriesActivity.this);
            }
        });




        categoryList = (ListView) findViewById(R.id.cat_list);
        channelGrid =  (GridView) findViewById(R.id.vod_chan_list);
        channelsCountView = (TextView) findViewById(R.id.channels_count);
        // On ACTION_DOWN of the back key, this scrolls the outer container left toward the
        // categories, hides the group info and sets categoryScrolled. Returning false leaves the
        // key unconsumed, so when it reaches onKeyDown the flag turns that back press into a no-op
        // instead of finishing.
        channelGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        categoryScrolled = true;
                        horizontalScroll.setSmoothScrollingEnabled(true);
                        horizontalScroll.arrowScroll(View.FOCUS_LEFT);
                        if (groupInfoLayout != null)
                            groupInfoLayout.setVisibility(View.GONE);

                    }
                }
                return false;
            }
        });


        categoryList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // D-pad right from the category list puts focus on the first grid tile, scrolls
                // the container right and shows the group info. Only ACTION_DOWN acts, so holding
                // the key does not repeat the delayed button reveal on key up.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d("M3uTvSeriesActivity", "onKey: calls");
                            channelGrid.setSelection(0);
                            channelGrid.requestFocus();
                            horizontalScroll.setSmoothScrollingEnabled(true);
                            horizontalScroll.arrowScroll(View.FOCUS_RIGHT);
                            if (groupInfoLayout != null)
                                groupInfoLayout.setVisibility(View.VISIBLE);

                            // The buttons are revealed after a delay so they show up once the
                            // scroll toward the grid is under way; the null check guards against
                            // the views being gone.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(searchButton!=null && sortButton!=null){
                                        searchButton.setVisibility(View.VISIBLE);
                                        sortButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            },700);


                        }catch(Exception e){e.printStackTrace();}

                    }
                }
                return false;
            }
        });

        // Gaining focus is the only case handled; losing focus leaves the buttons and group info
        // as they are.
        categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    if (groupInfoLayout != null)
                        groupInfoLayout.setVisibility(View.GONE);
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Pairs the two views for D-pad navigation, so left from the grid and right from the list
        // jump straight to each other.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        channelGrid.setNextFocusLeftId(R.id.cat_list);

        if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
            // Both adapters take the same names from MediaLists.getHistoryNames(); they differ
            // only in row layout.
            categoryList.setAdapter( new CategoryLabelTvAdapter(this, MediaLists.getHistoryNames()));
        }else{
            categoryList.setAdapter( new StringListAdapter(this, MediaLists.getHistoryNames()));
        }
        categoryList.requestFocus();
        // Row 2 is the first MediaLists.historyEntries category, which matches the entry preloaded
        // below. Because categorySelected is still false, the selection event this causes does not
        // trigger a second load.
        categoryList.setSelection(2);


        if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            // The adapter wraps seriesItems itself, so every handler changes the vector in place
            // and then calls notifyDataSetChanged instead of building a new adapter.
            gridAdapter = new SeriesAdapter(this, R.layout.category_text_item_androidtv, seriesItems);
        }else{
            gridAdapter = new SeriesAdapter(this, R.layout.category_text_item95, seriesItems);
        }

        try {
            // Preloads the first history entry and sorts it by the saved preference. invalidate is
            // false because the adapter is attached just after. If historyEntries is empty, get
            // throws, the grid stays empty and the counter shows "1 / 0".
            ChannelGroup entry = MediaLists.historyEntries.get(0);
            seriesItems.addAll(entry.items);
            allItems.addAll(entry.items);

            sortItems(false);

            gridAdapter.notifyDataSetChanged();
            channelGrid.setAdapter(gridAdapter);
            channelGrid.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The counter starts at "1 / total" regardless of what the grid ends up selecting.
            total = seriesItems.size();
            if (channelsCountView != null)
                channelsCountView.setText("1" + " / " + total);
        } catch (Exception e) {
            e.printStackTrace();
        }

        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                // Worked example for the debounce. A selection at t=0 shows loadingImage and posts
                // delayedLoadRunnable, which checks every 100 ms and loads at about t=600, the
                // first check where more than 500 ms have passed. If the user moves again at
                // t=300, only lastSelectTime changes, and the load happens at about t=900 for the
                // newer categoryIndex.
                try {
                    ignoreItemClick = false;
                    TextView labelView = view.findViewById(R.id.label);
                    if (labelView != null && groupLabel != null)
                        groupLabel.setText("Group  |  "+labelView.getText().toString());
                    if (categorySelected) {

                        // debounce: load the category only once selection has settled
                        categoryIndex = index;
                        // A visible loadingImage means a delayedLoadRunnable is already polling,
                        // so only the timestamp is pushed back; otherwise a new poll is started
                        // and the image shown.
                        if (loadingImage.getVisibility()==View.VISIBLE) {
                            lastSelectTime = SystemClock.uptimeMillis();
                        }
                        else{
                            categoryLoaded = false;
                            new Handler().postDelayed(delayedLoadRunnable, 100);
                            lastSelectTime = SystemClock.uptimeMillis();
                            loadingImage.setVisibility(View.VISIBLE);
                        }
                    }
                    categorySelected = true;
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });



        // Plays the tapped tile unless a long-press dialog is still open. seriesItems.get throws
        // for a position outside the vector, and that exception is caught and logged.
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int pos, long id) {
                try {
                    if (ignoreItemClick)
                        return;


                    final ListItem item = seriesItems.get(pos);

                    if (item != null) {

                        playItem(item,pos);

                    } else
                    {
                        Toast.makeText(M3uTvSeriesActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int pos, long id) {
                // Set before either dialog is built, so a click that arrives while the dialog is
                // up is ignored.
                ignoreItemClick = true;

                // In history mode a long press offers deletion from history. The dialog cannot be
                // cancelled by touching outside it, so only its two buttons close it, and both
                // clear ignoreItemClick.
                if (inHistoryMode) {
                    final ListItem item = seriesItems.get(pos);
                    if (item == null)
                        return false;

                    final Dialog historyDialog=new Dialog(M3uTvSeriesActivity.this);
                    View historyView = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                    historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    historyDialog.setContentView(historyView);
                    try {
                        historyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView detailView = (TextView) historyView.findViewById(R.id.history_text);
                    Button okayButton = (Button) historyView.findViewById(R.id.dialog_yes);
                    Button cancelButton = (Button) historyView.findViewById(R.id.dialog_no);
                    historyDialog.setCancelable(false);
                    detailView.setText("Do you want to delete " + item.title+" from history?");

                    okayButton.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Removes the key built from the item title, then rebuilds both
                                // vectors from the remaining history. It walks the list from end
                                // to start, like category 1 does.
                                history.removeSeriesHistory(AppConfig2.serverUser + item.title);
                                seriesItems.clear();
                                allItems.clear();
                                Vector<String> chans = history.getSeriesHistory();
                                for (int i = chans.size() - 1; i >= 0; --i) {
                                    String chId = chans.get(i);
                                    try {
                                        if (chId.startsWith(AppConfig2.serverUser)) {
                                            if (ListItem.itemsById.get(chId.substring(AppConfig2.serverUser.length())) != null) {
                                                seriesItems.add(ListItem.itemsById.get(chId.substring(AppConfig2.serverUser.length())));
                                                allItems.add(ListItem.itemsById.get(chId.substring(AppConfig2.serverUser.length())));
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                gridAdapter.notifyDataSetChanged();
                                channelGrid.invalidate();
                                categoryList.clearFocus();
                                try {
                                    position=1;
                                    total = seriesItems.size();
                                    if (channelsCountView != null)
                                        channelsCountView.setText(position + " / " + total);

                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                ignoreItemClick = false;
                                if(historyDialog!=null && historyDialog.isShowing()){
                                    historyDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    cancelButton.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                ignoreItemClick = false;
                                if(historyDialog!=null && historyDialog.isShowing()){
                                    historyDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    historyDialog.show();
                    // Returns false after showing the dialog, so the long press is reported as not
                    // consumed.
                    return false;
                }
                else {
                    final ListItem item = seriesItems.get(pos);
                    if (item == null)
                        return false;
                    final Dialog favDialog=new Dialog(M3uTvSeriesActivity.this);
                    View favView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                    favDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    favDialog.setContentView(favView);
                    try {
                        favDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView detailView = (TextView) favView.findViewById(R.id.fav_text);
                    Button okayButton = (Button) favView.findViewById(R.id.dialog_okay);
                    Button cancelButton = (Button) favView.findViewById(R.id.dialog_cancel);

                    // Stored in a field rather than captured, so the handlers below read whatever
                    // title the latest long press or AppConfig2.apiPort key set.
                    selectedName = item.title;

                    favDialog.setCancelable(false);
                    // Inside the favourites category the action is always removal, followed by a
                    // full rebuild of the grid, MediaLists.recordNames and the counter.
                    if (inFavouritesMode) {
                        detailView.setText("Do you want to remove " + item.title+" from Favorite?");
                        okayButton.setText("Remove");
                        okayButton.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    favourites.removeSeriesFavourite(AppConfig2.serverUser + selectedName);
                                    seriesItems.clear();
                                    allItems.clear();
                                    MediaLists.recordNames.clear();

                                    Vector<String> favs = favourites.getSeriesFavourites();
                                    for (String favId : favs) {
                                        try {
                                            if (favId.startsWith(AppConfig2.serverUser)) {
                                                if (ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())) != null) {
                                                    seriesItems.add(ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())));
                                                    allItems.add(ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())));
                                                    MediaLists.recordNames.add(ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())).title);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.d("M3uTvSeriesActivity", "onClick: "+seriesItems.size());
                                    gridAdapter.notifyDataSetChanged();
                                    channelGrid.invalidate();
                                    categoryList.clearFocus();
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    try {
                                        position=1;
                                        total = seriesItems.size();
                                        if (channelsCountView != null)
                                            channelsCountView.setText(position + " / " + total);

                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ignoreItemClick = false;
                                if (favDialog.isShowing()) {
                                    favDialog.dismiss();
                                }

                            }
                        });
                        cancelButton.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    ignoreItemClick = false;
                                    if (favDialog.isShowing()) {
                                        favDialog.dismiss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    else{
                        // Outside the favourites category the dialog text reflects current
                        // membership. The okay handler re-reads the favourites when clicked and
                        // toggles from that state, not from the label shown.
                        Vector<String> chs = favourites.getSeriesFavourites();

                        if (chs.contains(AppConfig2.serverUser + selectedName)) {
                            detailView.setText("Do you want to remove " + item.title+" from Favourite?");
                            okayButton.setText("Remove");
                        }
                        else {
                            detailView.setText("Do you want to add " + item.title+" to Favourite?");
                            okayButton.setText("Add");
                        }

                        okayButton.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Vector<String> chs = favourites.getSeriesFavourites();

                                if (chs.contains(AppConfig2.serverUser + selectedName)) {
                                    favourites.removeSeriesFavourite(AppConfig2.serverUser + selectedName);
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                } else {
                                    favourites.addSeriesFavourite(AppConfig2.serverUser + selectedName);
                                    Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                }
                                // The grid's items are left alone here; only
                                // MediaLists.recordNames is rebuilt and the grid redrawn.
                                refreshFavourites("yes");
                                ignoreItemClick = false;
                                if (favDialog.isShowing()) {
                                    favDialog.dismiss();
                                }
                            }
                        });
                        cancelButton.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    ignoreItemClick = false;
                                    if (favDialog.isShowing()) {
                                        favDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    favDialog.show();
                    return false;

                }

            }
        });

        channelGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                try {
                    // Updates the title and poster for the focused tile; this runs on selection
                    // changes (for example D-pad moves), not on clicks.
                    final ListItem item = seriesItems.get(pos);
                    if (item != null) {
                        titleView.setText(item.title);

                        try {
                            // An iconUrl that is null, empty or "n/a" in any letter case counts as
                            // missing and shows only the placeholder drawable.
                            if (item.iconUrl != null && !item.iconUrl.isEmpty() && !item.iconUrl.equalsIgnoreCase("n/a")) {
                                Glide.with(M3uTvSeriesActivity.this)
                                        .load(item.iconUrl)
                                        .placeholder(R.drawable.placeholderblue1)
                                        .into(posterView);
                            } else {
                                Glide.with(M3uTvSeriesActivity.this)
                                        .load(R.drawable.placeholderblue1)
                                        .into(posterView);
                            }
                        }
                        catch(Exception e){e.printStackTrace();}
                    }

                    try{
                        // Converts the zero-based grid index to the one-based counter; for example
                        // pos 4 with 20 items shows "5 / 20".
                        position = pos+1;
                        if (channelsCountView != null)
                            channelsCountView.setText(position+ " / " + total);
                    }catch(Exception e1){e1.printStackTrace();}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });



        // A click loads its category immediately, without the selection debounce, using the same
        // three-way split as delayedLoadRunnable. Both vectors are cleared first because each
        // branch, including LoadSeriesTask, only appends.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int index, long id) {
                try {
                    categoryIndex = index;

                    seriesItems.clear();
                    allItems.clear();
                    // Row 0 is favourites. MediaLists.recordNames is cleared and rebuilt in the
                    // same pass, so it lists exactly the titles the grid now shows.
                    if (index == 0) {

                        MediaLists.recordNames.clear();
                        inHistoryMode = false;
                        inFavouritesMode=true;
                        Vector<String> favs = favourites.getSeriesFavourites();
                        for (String favId : favs) {
                            try {
                                if (favId.startsWith(AppConfig2.serverUser)) {
                                    if (ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())) != null) {
                                        seriesItems.add(ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())));
                                        allItems.add(ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())));
                                        MediaLists.recordNames.add(ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())).title);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        gridAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);
                    } else if (index == 1) {
                        // Row 1 is history, walked from the end of the stored list to its start.
                        // For example, stored ["a", "b", "c"] shows as c, b, a.
                        inHistoryMode = true;
                        inFavouritesMode=false;
                        Vector<String> chans = history.getSeriesHistory();
                        for (int i = chans.size() - 1; i >= 0; --i) {
                            String chId = chans.get(i);
                            try {
                                if (chId.startsWith(AppConfig2.serverUser)) {
                                    if (ListItem.itemsById.get(chId.substring(AppConfig2.serverUser.length())) != null) {
                                        seriesItems.add(ListItem.itemsById.get(chId.substring(AppConfig2.serverUser.length())));
                                        allItems.add(ListItem.itemsById.get(chId.substring(AppConfig2.serverUser.length())));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        gridAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);
                    }
                    else{

                        // AsyncTask.execute runs onPreExecute on this thread before it returns, so
                        // seriesItems is already filled when total is read just below.
                        new LoadSeriesTask().execute();
                    }

                    try{
                        // Only total is refreshed here; position keeps its previous value until
                        // the grid selection changes.
                        total = seriesItems.size();
                        if (channelsCountView != null)
                            channelsCountView.setText(position+ " / " + total);
                    }catch(Exception e1){e1.printStackTrace();}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Redraws the clock text and reposts itself every 20 seconds until destroyed is set.
     * Exceptions are logged, and the chain stops when one is thrown before the repost.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat formattedDate = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

                String currentDateTime = sdf.format(c.getTime())+" | "+formattedDate.format(c.getTime());
                if(dateTimeView!=null){
                    dateTimeView.setText(currentDateTime);
                }
                if(!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            }catch(Exception e){
                Log.d("Orin","Exception in setTime");
            }
        }
    };


    /**
     * Polls every 100 ms after a category selection and loads categoryIndex once more than 500 ms
     * have passed since lastSelectTime. Loading hides loadingImage and sets categoryLoaded, which
     * both ends the polling and lets the next selection start a fresh poll.
     */
    public Runnable delayedLoadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Example: lastSelectTime 1000 and uptime 1400 gives 400, which is too soon, so it
                // reposts; uptime 1600 gives 600, which is past the limit, so it loads.
                if ((SystemClock.uptimeMillis() - lastSelectTime) > 500) {
                    categoryLoaded = true;
                    loadingImage.setVisibility(View.GONE);
                    try {
                        seriesItems.clear();
                        allItems.clear();
                        if (categoryIndex == 0) {
                            MediaLists.recordNames.clear();
                            inHistoryMode = false;
                            inFavouritesMode=true;
                            Vector<String> favs = favourites.getSeriesFavourites();
                            for (String favId : favs) {
                                try {
                                    if (favId.startsWith(AppConfig2.serverUser)) {
                                        if (ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())) != null) {
                                            seriesItems.add(ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())));
                                            allItems.add(ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())));
                                            MediaLists.recordNames.add(ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())).title);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            gridAdapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            channelGrid.setSelection(0);
                        } else if (categoryIndex == 1) {
                            inHistoryMode = true;
                            inFavouritesMode=false;
                            Vector<String> chans = history.getSeriesHistory();
                            for (int i = chans.size() - 1; i >= 0; --i) {
                                String chId = chans.get(i);
                                try {
                                    if (chId.startsWith(AppConfig2.serverUser)) {
                                        if (ListItem.itemsById.get(chId.substring(AppConfig2.serverUser.length())) != null) {
                                            seriesItems.add(ListItem.itemsById.get(chId.substring(AppConfig2.serverUser.length())));
                                            allItems.add(ListItem.itemsById.get(chId.substring(AppConfig2.serverUser.length())));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            gridAdapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            channelGrid.setSelection(0);
                        }
                        else{
                            // Category rows 2 and up go through LoadSeriesTask; the two vectors
                            // were already cleared above.
                            new LoadSeriesTask().execute();
                        }

                        try{
                            total = seriesItems.size();
                            if (channelsCountView != null)
                                channelsCountView.setText(position + " / " + total);
                        }catch(Exception e1){e1.printStackTrace();}
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Keeps polling only while no load has run, so a stale runnable stops once
                    // categoryLoaded is set.
                    if (!categoryLoaded) {
                        new Handler().postDelayed(delayedLoadRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Loads a historyEntries category. All item copying and sorting happen in onPreExecute, on the
     * thread that calls execute. doInBackground only returns null, after which onPostExecute runs
     * on the main thread to hide the indicator, redraw, select the first tile and set the counter
     * to "1 / total". Callers must clear both vectors before execute, since this task only
     * appends.
     */
    public class LoadSeriesTask extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            showLoading();
            try {
                inHistoryMode = false;
                inFavouritesMode=false;
                // Category row index minus two gives the historyEntries index; for example row 5
                // reads entry 3. An index out of range throws, which is logged, and the grid stays
                // empty.
                ChannelGroup entry = MediaLists.historyEntries.get(categoryIndex-2);
                seriesItems.addAll(entry.items);
                allItems.addAll(entry.items);
                sortItems(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String doInBackground(String[] objects) {
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            try {
                hideLoading();
                gridAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
                try {
                    total = seriesItems.size();
                    if (channelsCountView != null)
                        channelsCountView.setText("1 / " + total);

                }catch(Exception e2){e2.printStackTrace();}
            } catch (Exception e) {
                hideLoading();
                e.printStackTrace();
            }
        }
    }


    /**
     * Records the item in history first; a failure there is logged and does not stop playback. It
     * then opens the player chosen by the "appplayer" preference, which defaults to
     * "vodexoplayer". "vodijkplayer" selects IjkBoxPlayerActivity, and any other value selects
     * VlcMoviesMobileActivity. All three intents carry the same extras: the stream address from
     * item.details, the title as name, orgName and streamId, the icon, the grid position and
     * categoryIndex.
     */
    public final void playItem(ListItem item,int pos){
        try {
            addToHistory(item);
        }catch(Exception e){e.printStackTrace();}
        try {
            Intent OnNewActivityClick;

            SharedPreferences prefs = getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
            String APP_PLAYER = prefs.getString("appplayer", "vodexoplayer");
            if (APP_PLAYER.equals("vodijkplayer")) {
                OnNewActivityClick = new Intent(M3uTvSeriesActivity.this, IjkBoxPlayerActivity.class);
                OnNewActivityClick.putExtra("url", item.details);
                OnNewActivityClick.putExtra("name",item.title);
                OnNewActivityClick.putExtra("description","");
                OnNewActivityClick.putExtra("orgName", item.title);
                OnNewActivityClick.putExtra("logo", item.iconUrl);
                OnNewActivityClick.putExtra("vodOrSeries","vod");
                OnNewActivityClick.putExtra("mIndex",pos);
                OnNewActivityClick.putExtra("catIndex",categoryIndex);
                OnNewActivityClick.putExtra("sFocus","natural");
                OnNewActivityClick.putExtra("streamId",item.title);
                OnNewActivityClick.putExtra("mGenre","");
                OnNewActivityClick.putExtra("mYear","");
                OnNewActivityClick.putExtra("portal","abnormal_series");

            }
            else if (APP_PLAYER.equals("vodexoplayer")) {
                OnNewActivityClick = new Intent(M3uTvSeriesActivity.this, ExoMoviesMobilePlayerActivity.class);
                OnNewActivityClick.putExtra("url", item.details);
                OnNewActivityClick.putExtra("name",item.title);
                OnNewActivityClick.putExtra("description","");
                OnNewActivityClick.putExtra("orgName", item.title);
                OnNewActivityClick.putExtra("logo", item.iconUrl);
                OnNewActivityClick.putExtra("vodOrSeries", "vod");
                OnNewActivityClick.putExtra("mIndex", pos);
                OnNewActivityClick.putExtra("catIndex", categoryIndex);
                OnNewActivityClick.putExtra("sFocus", "natural");
                OnNewActivityClick.putExtra("streamId", item.title);
                OnNewActivityClick.putExtra("mGenre", "");
                OnNewActivityClick.putExtra("mYear", "");
                OnNewActivityClick.putExtra("portal", "abnormal_series");
            }
            else {
                OnNewActivityClick = new Intent(M3uTvSeriesActivity.this, VlcMoviesMobileActivity.class);
                OnNewActivityClick.putExtra("url", item.details);
                OnNewActivityClick.putExtra("name",item.title);
                OnNewActivityClick.putExtra("description","");
                OnNewActivityClick.putExtra("orgName", item.title);
                OnNewActivityClick.putExtra("logo", item.iconUrl);
                OnNewActivityClick.putExtra("vodOrSeries","vod");
                OnNewActivityClick.putExtra("mIndex",pos);
                OnNewActivityClick.putExtra("catIndex",categoryIndex);
                OnNewActivityClick.putExtra("sFocus","natural");
                OnNewActivityClick.putExtra("streamId",item.title);
                OnNewActivityClick.putExtra("mGenre","");
                OnNewActivityClick.putExtra("mYear","");
                OnNewActivityClick.putExtra("portal","abnormal_series");
            }
            // Request code 99 is the one onActivityResult checks before refreshing favourites.
            startActivityForResult(OnNewActivityClick, 99);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Adds the serverUser-prefixed title only when that exact key is not already stored, so
     * replaying an item does not add it twice. It does nothing when history is null.
     */
    public final void addToHistory(final  ListItem item){
        try {
            if (history != null) {
                Vector<String> chs = history.getSeriesHistory();
                if (!chs.contains(AppConfig2.serverUser + item.title))
                    history.addSeriesHistory(AppConfig2.serverUser + item.title);
            }
        }catch(Exception e){e.printStackTrace();}

    }


    /**
     * Rebuilds MediaLists.recordNames from the stored favourites, leaving seriesItems and allItems
     * unchanged. "yes", in any letter case, also redraws the grid; other values only update the
     * names. If favourites is null, recordNames keeps its old contents.
     */
    public final void refreshFavourites(String searchText) {
        try {
            if( favourites!=null){
                MediaLists.recordNames.clear();
                Vector<String> favs = favourites.getSeriesFavourites();
                for (String favId : favs) {
                    try {
                        if (favId.startsWith(AppConfig2.serverUser)) {
                            if (ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())) != null)
                                MediaLists.recordNames.add(ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())).title);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if(searchText.equalsIgnoreCase("yes")) {
                Log.d("M3uTvSeriesActivity", "updateFavouriteChIdsList: called... "+MediaLists.recordNames.size());
                gridAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back either consumes the flag set by the grid's back listener or finishes the activity. Menu
     * or AppConfig2.keyCodeOptions opens search, and AppConfig2.apiPort toggles the favourite
     * state of the selected tile. Every path except the consumed back press still falls through to
     * super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (categoryScrolled) {
                categoryScrolled = false;
                return true;
            }
            finish();

        } else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == AppConfig2.keyCodeOptions) {
            showSearchDialog();

        } else if (keyCode == AppConfig2.apiPort) {
            try {
                if (seriesItems != null && channelGrid != null) {
                    // getSelectedItemPosition returns -1 when nothing is selected; Vector.get then
                    // throws, and the catch below turns the key press into a no-op.
                    final ListItem item = seriesItems.get(channelGrid.getSelectedItemPosition());
                    if (item != null) {
                        selectedName = item.title;

                        // Mirrors the long-press favourite dialog without asking. Inside the
                        // favourites category the item is removed and the grid rebuilt; elsewhere
                        // the favourite is toggled and only MediaLists.recordNames is refreshed.
                        if(inFavouritesMode){
                            favourites.removeSeriesFavourite(AppConfig2.serverUser + selectedName);
                            seriesItems.clear();
                            allItems.clear();
                            MediaLists.recordNames.clear();

                            Vector<String> favs = favourites.getSeriesFavourites();
                            for (String favId : favs) {
                                try {
                                    if (favId.startsWith(AppConfig2.serverUser)) {
                                        if (ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())) != null) {
                                            seriesItems.add(ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())));
                                            allItems.add(ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())));
                                            MediaLists.recordNames.add(ListItem.itemsById.get(favId.substring(AppConfig2.serverUser.length())).title);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.d("M3uTvSeriesActivity", "onClick: "+seriesItems.size());
                            gridAdapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            categoryList.clearFocus();
                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            try {
                                position=1;
                                total = seriesItems.size();
                                if (channelsCountView != null)
                                    channelsCountView.setText(position + " / " + total);

                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }else{
                            Vector<String> chs = favourites.getSeriesFavourites();

                            if (chs.contains(AppConfig2.serverUser + selectedName)) {
                                favourites.removeSeriesFavourite(AppConfig2.serverUser + selectedName);
                                Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();

                            }else{

                                favourites.addSeriesFavourite(AppConfig2.serverUser+selectedName);
                                Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                            }

                            refreshFavourites("yes");
                        }

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }




    /**
     * Static forwarders that call the matching instance method on the given activity; the dialog
     * listeners call through these.
     */
    public static void openSortDialogFromStatic(M3uTvSeriesActivity activity) {
        activity.showSortDialog();
    }

    public static void filterItemsFromStatic(M3uTvSeriesActivity activity, String text) {
        activity.filterItems(text);
    }


    /**
     * Narrows seriesItems to items in allItems whose title contains the phrase, ignoring case, and
     * resets the counter to "1 / matches". An empty phrase returns at once and leaves the grid as
     * it is. Because allItems is never sorted, matches appear in allItems order.
     */
    public final void filterItems(String phrase){
        if (phrase.length() == 0)
            return;
        seriesItems.clear();
        for(ListItem item : allItems){
            // Example: phrase "LOST" matches the titles "Lost Girl" and "The lost room" but not
            // "Last Ship".
            if(item.title.toLowerCase().contains(phrase.toLowerCase())){
                seriesItems.add(item);
            }
        }

        gridAdapter.notifyDataSetChanged();
        try {
            position = 1;
            total = seriesItems.size();
            if (channelsCountView != null)
                channelsCountView.setText(position + " / " + total);

        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }



    public static void sortItemsFromStatic(M3uTvSeriesActivity activity, boolean invalidate) {
        activity.sortItems(invalidate);
    }



    /**
     * Reorders seriesItems in place by the saved "stb_series_sort_Pref_name" preference, which
     * defaults to "stb_series_sort_default". Only the ascending and descending values reorder;
     * default, latest and rating keep the current order. allItems is not reordered. With
     * invalidate true the grid is redrawn and its first tile selected; onCreate and LoadSeriesTask
     * pass false because they redraw on their own afterwards.
     */
    public final void sortItems(boolean invalidate) {
        try {
            SharedPreferences prefsformats = this.getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
            String apibasedChannels = prefsformats.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            if (apibasedChannels.equals("stb_series_sort_default")) {

            } else if (apibasedChannels.equals("stb_series_sort_latest")) {

            } else if (apibasedChannels.equals("stb_series_sort_rating")) {

            } else if (apibasedChannels.equals("stb_series_sort_ascending")) {
                Collections.sort(seriesItems, new Comparator<ListItem>() {
                    public int compare(ListItem obj1, ListItem obj2) {
                        // ascending by title, ignoring case
                        int nRetValue = 0;

                        try {
                            String group1 = obj1.title;
                            String group2 = obj2.title;

                            // A null title on either side compares as equal, so such items keep no
                            // fixed place relative to the rest.
                            if(group1 != null && group2 != null) {
                                nRetValue = group1.compareToIgnoreCase(group2);
                            }
                            else
                                return 0;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return nRetValue;
                    }
                });

            } else if (apibasedChannels.equals("stb_series_sort_descending")) {
                Collections.sort(seriesItems, new Comparator<ListItem>() {
                    public int compare(ListItem obj1, ListItem obj2) {
                        // descending by title, ignoring case
                        int nRetValue = 0;

                        try {
                            String group1 = obj1.title;
                            String group2 = obj2.title;

                            if(group1 != null && group2 != null) {
                                // Arguments are swapped relative to the ascending comparator, so
                                // "b" sorts before "a".
                                nRetValue = group2.compareToIgnoreCase(group1);
                            }
                            else
                                return 0;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return nRetValue;
                    }
                });
            }

            if(invalidate) {
                gridAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }


    @Override
    public void onDestroy() {
        // Flag read by clockRunnable so the repeating clock post stops after the activity is gone.
        this.destroyed = true;
        super.onDestroy();
    }

    /**
     * Toggles the small connecting indicator that LoadSeriesTask shows and hides; it is a
     * different view from loadingImage, which the selection debounce uses.
     */
    public void hideLoading(){
        try{
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.GONE);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Builds a search dialog in the TV or standard layout. OK with empty text shows a toast and
     * keeps the dialog open; OK with text closes it and filters the grid; Cancel only closes it.
     */
    public void showSearchDialog(){
        try{
            final Dialog searchDialog=new Dialog(M3uTvSeriesActivity.this);
            View searchView=null;
            if(HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                searchView = getLayoutInflater().inflate(R.layout.series_search_dialog_tv, null);
            }
            else{
                searchView = getLayoutInflater().inflate(R.layout.series_search_dialog, null);
            }

            final EditText searchInput = (EditText)searchView.findViewById(R.id.search_et);
            Button okayButton=(Button)searchView.findViewById(R.id.search_ok_button);
            Button cancelButton=(Button)searchView.findViewById(R.id.search_cancel_button);

            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(searchView);
            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (searchInput != null && searchInput.getText().toString().isEmpty()){
                        Toast.makeText(M3uTvSeriesActivity.this, "no text found to search",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if(searchDialog.isShowing()){
                            searchDialog.dismiss();
                        }
                        filterItemsFromStatic(M3uTvSeriesActivity.this, searchInput.getText().toString());
                    }

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(searchDialog.isShowing()){
                        searchDialog.dismiss();
                    }
                }
            });
            searchDialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void showLoading(){
        try{
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.VISIBLE);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public final void showSortDialog()
    {
        try {
            // Opens a Holo dialog whose checkboxes act as radio buttons. Each click clears the
            // other two and stores its choice under "stb_series_sort_Pref_name". The stored value
            // also decides which box starts checked.
            final Dialog sortDialog=new Dialog(M3uTvSeriesActivity.this, android.R.style.Theme_Holo_Dialog);
            sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                sortDialog.setContentView(R.layout.sort_option_m3u_dialog_tv);
            }else {
                sortDialog.setContentView(R.layout.sort_option_m3u_dialog);
            }
            Window window = sortDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.windowAnimations = R.style.DialogAnimation;
            try {
                sortDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final CheckBox defaultCheckbox= (CheckBox) sortDialog.findViewById(R.id.p1_checkbox);
            final CheckBox ascendingCheckbox = (CheckBox) sortDialog.findViewById(R.id.p4_checkbox);
            final CheckBox descendingCheckbox = (CheckBox) sortDialog.findViewById(R.id.p5_checkbox);

            SharedPreferences prefsformats = this.getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
            String apibasedChannels = prefsformats.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            Log.d("M3uTvSeriesActivity", "=>: "+apibasedChannels);
            // Only three of the five stored values have a checkbox; "latest" and "rating" open the
            // dialog with nothing checked.
            if(apibasedChannels.equals("stb_series_sort_default")){
                defaultCheckbox.setChecked(true);
            }else if(apibasedChannels.equals("stb_series_sort_latest")){
            }else if(apibasedChannels.equals("stb_series_sort_rating")){
            }else if(apibasedChannels.equals("stb_series_sort_ascending")){
                ascendingCheckbox.setChecked(true);
            }else if(apibasedChannels.equals("stb_series_sort_descending")){
                descendingCheckbox.setChecked(true);
            }


            // Choosing default stores the value but does not re-sort, so the current order stays
            // until the next category load.
            defaultCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ascendingCheckbox.setChecked(false);
                    descendingCheckbox.setChecked(false);
                    SharedPreferences prefs = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_default");
                    editor.commit();
                }
            });

            ascendingCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    defaultCheckbox.setChecked(false);

                    descendingCheckbox.setChecked(false);

                    SharedPreferences prefs = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_ascending");
                    // commit has stored the value before sortItemsFromStatic reads the preference
                    // back, so the grid re-sorts by the new choice at once.
                    editor.commit();
                    sortItemsFromStatic(M3uTvSeriesActivity.this, true);
                }
            });

            descendingCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    defaultCheckbox.setChecked(false);

                    ascendingCheckbox.setChecked(false);


                    SharedPreferences prefs = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_descending");
                    editor.commit();
                    sortItemsFromStatic(M3uTvSeriesActivity.this, true);

                }
            });

            sortDialog.setCancelable(true);
            sortDialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
