/*
 * Shows a browsable series catalogue. A category column picks which entries fill seriesItems, the
 * list behind the grid. Moving the grid selection posts a form request for that series and fills
 * the info panel from the reply. Category position 0 loads every series, 1 rebuilds from stored
 * favourites, 2 from viewing history, and any higher position loads MediaLists.seriesGroups at
 * index position minus 3. Each path clears seriesItems, refills it, applies the sort stored in
 * shared preferences and notifies seriesAdapter. Long presses open favourites or history dialogs,
 * and a tap opens the detail screen, whose return refreshes the favourites data.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.adapters.CategoryLabelMobileAdapter;
import app.adapters.MovieAdapter;
import app.ui.MediaLists;
import app.ui.AppConfig2;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.model.Category2;
import app.model.ExtraInfo;
import app.util.LocaleHelper;
import com.playsupremetvapk.live.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class TvSeriesMobileActivity extends AppCompatActivity {

    public GridView seriesList;
    public ListView categoryList;
    public MovieAdapter seriesAdapter;
    /**
     * Static, so the first instance creates one FavouritesDb in onCreate and every later instance
     * of this screen reuses that same store.
     */
    public static FavouritesDb favourites;
    public TextView countView;
    /**
     * Backing list given to seriesAdapter in onCreate. Every view mode clears and refills this
     * same Vector, then notifies the adapter, instead of assigning a new list to the field.
     */
    public Vector<ExtraInfo> seriesItems = new Vector<ExtraInfo>();
    /**
     * Size of seriesItems as last written into countView's "current / total" text. It is set
     * whenever the list is rebuilt, and the grid selection listener reads it.
     */
    public int totalCount;
    public Button sortButton;
    /**
     * Set in onDestroy; clockTask checks it after each update and stops reposting itself once it
     * is true.
     */
    public boolean destroyed;
    public TextView dateTimeView;
    /**
     * Set by a long press so the grid click handler ignores taps while a favourites or history
     * dialog is open. The dialog buttons reset it, and so does any change of category selection.
     */
    public boolean suppressClick = false;

    /**
     * Together with showingHistory this records which list the grid shows. Both false means all
     * series, a group, or search results. The flags pick the long-press dialog and decide whether
     * onActivityResult rebuilds the grid from favourites.
     */
    public boolean showingFavourites = false;
    /**
     * Series id captured at the long press and read later, when a favourites dialog button is
     * actually pressed.
     */
    public String selectedId = "";

    /**
     * One-based position shown in countView; grid position 4 gives 5, and rebuilt lists reset it
     * to 1.
     */
    public int currentIndex = 0;

    public boolean isTablet;
    public DisplayMetrics metrics;
    public EditText searchEdit;
    public ImageButton searchButton;
    public boolean showingHistory = false;
    public HistoryDb historyStore;

    public RelativeLayout topLayout;

    public TextView nameView;
    public TextView genreView;
    public TextView ageView;
    public TextView yearView;
    public TextView lengthView;
    /**
     * Form fields of the newest detail request. A new map is made for each grid selection, and
     * fetchSeriesInfo compares its captured map with this field by identity to drop stale replies.
     */
    public HashMap<String, String> requestParams;
    /**
     * Created lazily by the first fetchSeriesInfo call and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    public RatingBar ratingBar;
    public TextView directorView;
    public TextView actorsView;
    public TextView descriptionView;
    public ImageView posterView;
    /**
     * Last values parsed from a detail reply; each one falls back to "n/a" when its key is absent
     * from the "info" object.
     */
    public String seriesName = "";
    public String seriesCover = "";
    public String seriesGenre = "";
    public String seriesPlot = "";
    public String seriesCast = "";
    public String seriesDirector = "";
    public String seriesReleaseDate = "";
    public String seriesRating = "";

    /**
     * Passes the base context through LocaleHelper.wrap before attaching, so every resource and
     * string lookup in this activity goes through the wrapped context.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Builds the screen in a fixed order: window flags, views, history and favourites stores, the
     * favourite id list, the clock, the category list, the grid preloaded with group 0, and then
     * all listeners. refreshFavourites gets "no" here because seriesAdapter is still null at that
     * point, and notifying it would only throw inside its catch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen density and size are read only for the log line below; the tablet flag picks the
        // window setup.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("TvSeriesMobileActivity", "onCreate: " + isTablet + " " + metrics.densityDpi + " " + metrics.density + " " + metrics.widthPixels + " " + metrics.heightPixels);
        setContentView(R.layout.activity_tv_series_mobile);
        // Both branches keep the screen on and go fullscreen. Tablets also hide the action bar and
        // the system UI.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(TvSeriesMobileActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        // Loads the header background through Glide into a custom target. While loading, or if
        // loading fails, the layout gets the plain setting background colour instead. The catch
        // applies the same colour if the load call itself throws.
        try {
            topLayout = findViewById(R.id.top_relative_layout);
            Glide.with(TvSeriesMobileActivity.this).load(Integer.valueOf(R.drawable.time_format_background)).into(new CustomTarget() {
                public void onLoadCleared(Drawable drawable) {
                }

                public void onLoadStarted(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this, R.color.colorSettingBackground));
                }

                public void onResourceReady(Object obj, Transition transition) {
                    topLayout.setBackground((Drawable) obj);
                }

                public void onLoadFailed(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this, R.color.colorSettingBackground));
                }
            });
        } catch (Exception ex) {
            topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }


        nameView = findViewById(R.id.movie_name_is);
        genreView = findViewById(R.id.genre);
        ageView = findViewById(R.id.age);
        yearView = findViewById(R.id.year);
        lengthView = findViewById(R.id.length);
        ratingBar = findViewById(R.id.rating_bar);
        directorView = findViewById(R.id.director);
        actorsView = findViewById(R.id.actors);
        descriptionView = findViewById(R.id.description);
        posterView = findViewById(R.id.poster);

        // Cleared here and again just before group 0 is added, so the grid starts with exactly
        // that one group.
        seriesItems.clear();
        historyStore = new HistoryDb(TvSeriesMobileActivity.this);
        // Only the first onCreate creates the static store; later instances reuse it.
        if (favourites == null) {
            favourites = new FavouritesDb(this);
        }

        refreshFavourites("no");

        // Keeps the soft keyboard hidden on entry even though a search field is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        try {
            // show the live time and date, refreshed every 20000 ms.
            dateTimeView = findViewById(R.id.vod_date_time);
            // Writes the first clock text right away so the view is not blank until clockTask
            // first runs 20000 ms later. The text is hours and minutes, a " | " separator, then
            // weekday, day, month name and year.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleTime = new SimpleDateFormat("HH:mm");
            SimpleDateFormat simpleDate = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String DateToStr = simpleTime.format(calendar.getTime());
            String DateToStr1 = simpleDate.format(calendar.getTime());
            String finalDate = DateToStr + " | " + DateToStr1;
            dateTimeView.setText(finalDate);

            new Handler().postDelayed(clockTask, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        categoryList = findViewById(R.id.cat_list);
        seriesList = findViewById(R.id.vod_chan_list);
        countView = findViewById(R.id.channels_count);
        // Returns false for every key, Back included, so key events continue to the grid's normal
        // handling and to onKeyDown.
        seriesList.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    }
                }

                return false;
            }


        });
        // Lets D-pad focus move right from the categories to the grid and left back again.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        seriesList.setNextFocusLeftId(R.id.cat_list);

        // The labels come from MediaLists.getSeriesGroupNames. The click handler treats the first
        // three positions as all, favourites and history, so that list must keep this layout.
        CategoryLabelMobileAdapter categoryLabelsAdapter = new CategoryLabelMobileAdapter(TvSeriesMobileActivity.this, MediaLists.getSeriesGroupNames());
        categoryList.setAdapter(categoryLabelsAdapter);
        // Position 3 maps to seriesGroups index 0 in the click handler, which matches the group
        // preloaded below.
        categoryList.requestFocus();
        categoryList.setSelection(3);

        // The button opens the sort dialog; choosing an option there saves it and re-sorts the
        // current grid.
        sortButton = findViewById(R.id.sort_btn);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSortDialog(TvSeriesMobileActivity.this);
            }
        });

        seriesItems.clear();
        Category2 group;
        // Initial contents are the first series group, sorted by the stored choice. notify is
        // false because the adapter is created on the next lines.
        group = MediaLists.seriesGroups.get(0);
        seriesItems.addAll(group.series);
        sortSeries(false);

        // Built on seriesItems itself, so later refills of that Vector appear after
        // notifyDataSetChanged.
        seriesAdapter = new MovieAdapter(TvSeriesMobileActivity.this, R.layout.category_text_item96, seriesItems);
        seriesAdapter.notifyDataSetChanged();
        seriesList.setAdapter(seriesAdapter);

        // Routes by category position: 0 all series, 1 favourites, 2 history, anything higher a
        // series group. For example, position 5 loads seriesGroups index 2. seriesItems is cleared
        // before any branch runs, so a branch that fails leaves the grid empty.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                try {

                    seriesItems.clear();
                    if (position == 0) {
                        // AsyncTask.execute runs onPreExecute synchronously on this thread, so the
                        // list is already refilled when the count below is computed.
                        new AllSeriesTask().execute(new String[0]);
                    } else if (position == 1) {
                        // The favourites branch also rebuilds MediaLists.recordNames with the same
                        // ids, in stored order.
                        MediaLists.recordNames.clear();
                        showingHistory = false;
                        showingFavourites = true;
                        Vector<String> favChan = favourites.getSeriesFavourites();
                        for (String str : favChan) {
                            try {
                                // Stored keys are serverUser followed by a series id. A key is
                                // shown only if it has the current serverUser prefix and the id
                                // left after it is known to ExtraInfo.seriesById. With serverUser
                                // "abc", key "abc42" yields id "42", while "xyz42" is skipped.
                                if (str.startsWith(AppConfig2.serverUser) && ExtraInfo.seriesById.get(str.substring(AppConfig2.serverUser.length())) != null) {
                                    seriesItems.add(ExtraInfo.seriesById.get(str.substring(AppConfig2.serverUser.length())));
                                    MediaLists.recordNames.add(ExtraInfo.seriesById.get(str.substring(AppConfig2.serverUser.length())).seriesId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Refreshes the adapter first, then moves the selection to the top of the
                        // new list.
                        seriesAdapter.notifyDataSetChanged();
                        seriesList.invalidate();
                        seriesList.setSelection(0);
                    } else if (position == 2) {
                        // History mode switches the long-press dialog to deletion from history
                        // instead of favourites.
                        showingHistory = true;
                        showingFavourites = false;
                        Vector<String> history = historyStore.getSeriesHistory();
                        // Walks history from the last stored entry back to the first, so the grid
                        // shows the reverse of the stored order; keys are filtered by the same
                        // prefix rule as favourites.
                        for (int i = history.size() - 1; i >= 0; i--) {
                            String str = history.get(i);
                            try {
                                if (str.startsWith(AppConfig2.serverUser) && ExtraInfo.seriesById.get(str.substring(AppConfig2.serverUser.length())) != null) {
                                    seriesItems.add(ExtraInfo.seriesById.get(str.substring(AppConfig2.serverUser.length())));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        seriesAdapter.notifyDataSetChanged();
                        seriesList.invalidate();
                        seriesList.setSelection(0);
                    } else {
                        // Positions 3 and up load a group; CategoryTask subtracts 3 to get the
                        // group index.
                        new CategoryTask(position).execute(new String[0]);
                    }

                    // The left number is whatever currentIndex last held; the grid selection
                    // listener updates it once an item is selected.
                    try {
                        totalCount = seriesItems.size();
                        if (countView != null) {
                            countView.setText(currentIndex + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Any change of category selection clears a suppressClick left behind by a long press
        // whose dialog was not closed through its buttons.
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {

                    suppressClick = false;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }


        });

        // Opens the detail screen with the tapped series' summary fields as extras; request code
        // 7274 is matched again in onActivityResult.
        seriesList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                try {
                    // Ignores taps while a long-press dialog is in charge of the item.
                    if (suppressClick) {
                        return;
                    }
                    // Position indexes seriesItems directly, so the list and the adapter must
                    // describe the same contents at click time.
                    ExtraInfo series = (ExtraInfo) seriesItems.get(position);

                    Intent intent = new Intent(TvSeriesMobileActivity.this, TvSeriesMobileDetailActivity.class);
                    intent.putExtra("seriesName", series.name);
                    intent.putExtra("seriesImage", series.cover);
                    intent.putExtra("releaseDate", series.releaseDate);
                    intent.putExtra("seriesRating", series.rating);
                    intent.putExtra("youtube", series.youtubeTrailer);
                    intent.putExtra("series_stream_id", series.seriesId);

                    startActivityForResult(intent, 7274);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // A long press opens one of three dialogs. History mode offers deletion from history,
        // favourites mode offers removal, and any other mode offers add or remove depending on
        // whether the id is already a favourite.
        seriesList.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                // Set before any dialog work so a tap that may follow the unconsumed long press
                // does not also open the detail screen.
                suppressClick = true;

                final Dialog myDialog;
                View dialogView;
                TextView favText;

                Button dialogOkay;
                Button dialogCancel;

                if (showingHistory) {

                    final ExtraInfo channelToDelete = (ExtraInfo) seriesItems.get(position);
                    // A null entry ends here with no dialog shown, and suppressClick stays set
                    // until the category selection changes.
                    if (channelToDelete == null) return false;
                    myDialog = new Dialog(TvSeriesMobileActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    dialogView = inflater.inflate(R.layout.app_history_dialog, null);

                    myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    myDialog.setContentView(dialogView);

                    try {
                        // Clears the dialog window's default background so only the inflated
                        // layout is visible.
                        myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    favText = dialogView.findViewById(R.id.history_text);

                    dialogOkay = (Button) dialogView
                            .findViewById(R.id.dialog_yes);
                    dialogCancel = (Button) dialogView
                            .findViewById(R.id.dialog_no);

                    // Not cancelable, so only the two buttons close it, and both reset
                    // suppressClick.
                    myDialog.setCancelable(false);
                    favText.setText(getResources().getString(R.string.do_you_want_to_delete) + channelToDelete.name + getResources().getString(R.string.from_history));

                    // Deletes the key serverUser + seriesId from history, then rebuilds the grid
                    // from the remaining entries in the same reversed order used by category
                    // position 2.
                    dialogOkay.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            try {
                                /**
                                 * Remove the channel from history.
                                 */
                                historyStore.removeSeriesHistory(AppConfig2.serverUser + channelToDelete.seriesId);
                                seriesItems.clear();


                                Vector<String> history = historyStore.getSeriesHistory();
                                for (int i = history.size() - 1; i >= 0; i--) {
                                    String str = history.get(i);
                                    try {
                                        if (str.startsWith(AppConfig2.serverUser) && ExtraInfo.seriesById.get(str.substring(AppConfig2.serverUser.length())) != null) {
                                            seriesItems.add(ExtraInfo.seriesById.get(str.substring(AppConfig2.serverUser.length())));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                seriesAdapter.notifyDataSetChanged();
                                seriesList.invalidate();
                                categoryList.clearFocus();
                                try {
                                    // Resets the counter to the first item with the new size, e.g.
                                    // "1 / 7" after one of eight entries is removed.
                                    currentIndex = 1;
                                    totalCount = seriesItems.size();
                                    if (countView != null) {
                                        countView.setText(currentIndex + " / " + totalCount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                suppressClick = false;
                                // Dismissed last, after the list and counter have been refreshed,
                                // and only while it is still showing.
                                if (myDialog != null && myDialog.isShowing()) {
                                    myDialog.dismiss();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    dialogCancel
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    try {
                                        suppressClick = false;

                                        if (myDialog != null && myDialog.isShowing()) {
                                            myDialog.dismiss();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                } else {//show the favourite dialog for adding/removing channel from favourites

                    // Both favourites variants share this entry and the not-cancelable dialog
                    // setup; only the button wiring below differs.
                    final ExtraInfo channelToAdd = (ExtraInfo) seriesItems.get(position);
                    if (channelToAdd == null) return false;
                    myDialog = new Dialog(TvSeriesMobileActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    dialogView = inflater.inflate(R.layout.app_fav_dialog, null);

                    myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    myDialog.setContentView(dialogView);

                    try {
                        myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    favText = dialogView.findViewById(R.id.fav_text);

                    dialogOkay = (Button) dialogView
                            .findViewById(R.id.dialog_okay);
                    dialogCancel = (Button) dialogView
                            .findViewById(R.id.dialog_cancel);

                    // Kept in a field because the button listeners read it when pressed, not when
                    // the dialog is built.
                    selectedId = channelToAdd.seriesId;

                    // Fixes now which pair of button listeners gets attached, based on the mode at
                    // the moment of the long press.
                    final boolean isFavourite = showingFavourites;

                    myDialog.setCancelable(false);

                    if (isFavourite) {
                        favText.setText(getResources().getString(R.string.do_you_want_to_remove) + channelToAdd.name + getResources().getString(R.string.from_favourites));
                        dialogOkay.setText(getResources().getString(R.string.remove));
                        // In favourites mode, removal must rebuild both the grid and recordNames,
                        // because the removed series is part of the visible list.
                        dialogOkay.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                try {
                                    /** Remove the channel from favourites and update the play list. */
                                    favourites.removeSeriesFavourite(AppConfig2.serverUser + selectedId);
                                    // Same rebuild as category position 1: clear, then re-add
                                    // every stored favourite that passes the prefix and lookup
                                    // check.
                                    seriesItems.clear();
                                    MediaLists.recordNames.clear();
                                    Vector<String> favChan = favourites.getSeriesFavourites();

                                    for (String str : favChan) {
                                        try {
                                            if (str.startsWith(AppConfig2.serverUser) && ExtraInfo.seriesById.get(str.substring(AppConfig2.serverUser.length())) != null) {
                                                seriesItems.add(ExtraInfo.seriesById.get(str.substring(AppConfig2.serverUser.length())));
                                                MediaLists.recordNames.add(ExtraInfo.seriesById.get(str.substring(AppConfig2.serverUser.length())).seriesId);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    Log.d("TvSeriesMobileActivity", "onClick: " + seriesItems.size());

                                    seriesAdapter.notifyDataSetChanged();
                                    seriesList.invalidate();
                                    categoryList.clearFocus();
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();

                                    try {
                                        currentIndex = 1;
                                        totalCount = seriesItems.size();
                                        if (countView != null) {
                                            countView.setText(currentIndex + " / " + totalCount);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                suppressClick = false;
                                // Runs even if the rebuild above threw, so the dialog always
                                // closes and clicks are re-enabled.
                                if (myDialog.isShowing()) {
                                    myDialog.dismiss();
                                }
                            }
                        });

                        dialogCancel.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    suppressClick = false;
                                    if (myDialog.isShowing()) {
                                        myDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {

                        // The label reflects the stored state when the dialog opens: remove if the
                        // key serverUser + selectedId is already saved, add otherwise.
                        Vector<String> favChan = favourites.getSeriesFavourites();

                        if (favChan.contains(AppConfig2.serverUser + selectedId)) {
                            favText.setText(getResources().getString(R.string.do_you_want_to_remove) + channelToAdd.name + getResources().getString(R.string.from_favourites));
                            dialogOkay.setText(getResources().getString(R.string.remove));
                        } else {
                            favText.setText(getResources().getString(R.string.do_you_want_to_add) + channelToAdd.name + getResources().getString(R.string.to_favourite));
                            dialogOkay.setText(getResources().getString(R.string.add));
                        }

                        dialogOkay.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Favourites are read again at press time, so the button toggles
                                // against the current stored state.
                                Vector<String> favChan = favourites.getSeriesFavourites();

                                if (favChan.contains(AppConfig2.serverUser + selectedId)) {
                                    /** Remove the channel from favourite */
                                    favourites.removeSeriesFavourite(AppConfig2.serverUser + selectedId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                } else {
                                    /** Add the channel to favourite */
                                    favourites.addSeriesFavourite(AppConfig2.serverUser + selectedId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }
                                // Outside favourites mode the grid contents do not change, so only
                                // recordNames and a redraw are needed.
                                refreshFavourites("yes");
                                suppressClick = false;
                                if (myDialog.isShowing()) {
                                    myDialog.dismiss();
                                }
                            }
                        });

                        dialogCancel.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                try {
                                    suppressClick = false;
                                    if (myDialog.isShowing()) {
                                        myDialog.dismiss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                }

                // All three branches reach this point with myDialog assigned; the null-entry exits
                // return earlier.
                myDialog.show();

                // Returns false, so the long press is not consumed; suppressClick is what keeps
                // the following click from acting.
                return false;
            }
        });
        // Each selection fires a detail request and updates the counter to position + 1, so
        // selecting the first item shows "1 / total".
        seriesList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {

                    ExtraInfo series = (ExtraInfo) seriesItems.get(position);
                    try {
                        if (series != null) {
                            try {
                                // A new map object per selection is required, because
                                // fetchSeriesInfo drops any reply whose captured map is no longer
                                // the one held in requestParams.
                                requestParams = new HashMap<String, String>();
                                requestParams.clear();

                                // Form fields of the detail call: two values from AppConfig2, the
                                // fixed action name, and the selected series id.
                                requestParams.put("username", AppConfig2.portalKey);
                                requestParams.put("password", AppConfig2.deviceId);
                                requestParams.put("action", "get_series_info");
                                requestParams.put("series_id", series.seriesId);

                                fetchSeriesInfo();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        try {
                            currentIndex = position + 1;
                            if (countView != null) {
                                countView.setText(currentIndex + " / " + totalCount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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

        /** Action for search button to filter the channels list */
        searchEdit = findViewById(R.id.search_et);
        searchButton = findViewById(R.id.movie_drama_search_button);

        LinearLayout searchDialog = findViewById(R.id.search_dialog);
        // Empty input only shows a toast; otherwise the trimmed text goes to filterSeries.
        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (searchEdit != null && searchEdit.getText().toString().isEmpty()) {
                    Toast.makeText(TvSeriesMobileActivity.this, TvSeriesMobileActivity.this.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                } else {
                    filterSeries(searchEdit.getText().toString().trim());
                }
            }
        });

    }

    /**
     * Rewrites the time and date text, then reposts itself on a new Handler every 20000 ms until
     * destroyed is set. The repost sits inside the try, so any exception only logs and ends the
     * cycle.
     */
    public Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleTime = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpleDate = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                String DateToStr = simpleTime.format(calendar.getTime());
                String DateToStr1 = simpleDate.format(calendar.getTime());
                String finalDate = DateToStr + " | " + DateToStr1;
                if (dateTimeView != null) {
                    dateTimeView.setText(finalDate);
                }
                if (!destroyed) {
                    new android.os.Handler().postDelayed(this, 20000);
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };

    //Refresh the favourite list
    public final void refreshFavourites(String refreshList) {

        // Rebuilds MediaLists.recordNames from stored favourites using the same prefix and lookup
        // rule as the category list, and leaves seriesItems untouched. Only the text "yes", in any
        // case, also notifies the adapter and redraws the grid; any other value, such as
        // onCreate's "no", skips that step.
        try {
            /**Add the favourite channel list */
            if (favourites != null) {
                MediaLists.recordNames.clear();
                Vector<String> favChan = favourites.getSeriesFavourites();
                for (String str : favChan) {
                    try {
                        if (str.startsWith(AppConfig2.serverUser) && ExtraInfo.seriesById.get(str.substring(AppConfig2.serverUser.length())) != null) {
                            MediaLists.recordNames.add(ExtraInfo.seriesById.get(str.substring(AppConfig2.serverUser.length())).seriesId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (refreshList.equalsIgnoreCase("yes")) {
                Log.d("TvSeriesMobileActivity", "updateFavouriteChIdsList: called... " + MediaLists.recordNames.size());
                seriesAdapter.notifyDataSetChanged();
                seriesList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the grid with every entry of MediaLists.extras whose name contains searchText,
     * ignoring case; "war" matches "Star Wars". Empty text returns early and leaves the list as it
     * was, which also covers input that was only spaces before trimming. The result keeps the
     * order of MediaLists.extras and is not re-sorted.
     */
    public final void filterSeries(String searchText) {
        if (searchText.length() == 0) return;

        seriesItems.clear();

        for (ExtraInfo channel : MediaLists.extras) {
            if (channel.name.toLowerCase().contains(searchText.toLowerCase())) {
                seriesItems.add(channel);
            }
        }

        // Only the adapter is notified; the grid selection is not moved, and the counter is reset
        // just below.
        seriesAdapter.notifyDataSetChanged();

        try {
            currentIndex = 1;
            totalCount = seriesItems.size();
            if (countView != null) {
                countView.setText(currentIndex + " / " + totalCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the detail screen opened with code 7274 returns, whatever its result code, since
     * favourites may have changed there. Favourites mode rebuilds the whole grid; other modes only
     * refresh the id list and redraw.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TvSeriesMobileActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 7274) {
            try {
                // The rebuild matches category position 1, then resets the counter to the first
                // item.
                if (showingFavourites) {
                    seriesItems.clear();
                    MediaLists.recordNames.clear();
                    Vector<String> favChan = favourites.getSeriesFavourites();

                    for (String str : favChan) {
                        try {
                            if (str.startsWith(AppConfig2.serverUser) && ExtraInfo.seriesById.get(str.substring(AppConfig2.serverUser.length())) != null) {
                                seriesItems.add(ExtraInfo.seriesById.get(str.substring(AppConfig2.serverUser.length())));
                                MediaLists.recordNames.add(ExtraInfo.seriesById.get(str.substring(AppConfig2.serverUser.length())).seriesId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("TvSeriesMobileActivity", "onClick: " + seriesItems.size());

                    seriesAdapter.notifyDataSetChanged();
                    seriesList.invalidate();
                    categoryList.clearFocus();
                    try {
                        currentIndex = 1;
                        totalCount = seriesItems.size();
                        if (countView != null) {
                            countView.setText(currentIndex + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    /**Add the favourite channel list */

                    refreshFavourites("yes");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Setting destroyed stops clockTask from reposting; stopping the queue halts any detail
     * requests still waiting.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Back finishes the activity directly, and the event still goes on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts the fields of requestParams as a form to serverUser + apiPathSecondary and fills the
     * info panel from the reply's "info" object. The map is captured at call time, so a reply
     * belonging to an older selection is ignored and cannot overwrite the panel of the current
     * one. A reply that is not JSON or has no "info" object throws inside the try and leaves the
     * panel as it was. Network errors are only logged.
     */
    public final void fetchSeriesInfo() {
        final HashMap<String, String> sentParams = requestParams;
        // The queue is created on first use and reused for later selections.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(TvSeriesMobileActivity.this);
        }
        requestQueue.add(new StringRequest(Request.Method.POST, AppConfig2.serverUser + AppConfig2.apiPathSecondary,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // Identity comparison: each selection creates a new map, so only the reply
                        // to the newest request gets past this check.
                        if (sentParams != requestParams) {
                            return;
                        }
                        String apiResponse = (String) response;
                        try {
                            JSONObject json = new JSONObject(apiResponse);

                            JSONObject info = json.getJSONObject("info");

                            // Each missing key falls back to "n/a"; present keys are read as
                            // strings.
                            if (info.has("name")) {
                                seriesName = info.getString("name");
                            } else {
                                seriesName = "n/a";
                            }

                            if (info.has("cover")) {
                                seriesCover = info.getString("cover");
                            } else {
                                seriesCover = "n/a";
                            }

                            if (info.has("genre")) {
                                seriesGenre = info.getString("genre");
                            } else {
                                seriesGenre = "n/a";
                            }

                            if (info.has("plot")) {
                                seriesPlot = info.getString("plot");
                            } else {
                                seriesPlot = "n/a";
                            }

                            if (info.has("cast")) {
                                seriesCast = info.getString("cast");
                            } else {
                                seriesCast = "n/a";
                            }

                            if (info.has("rating")) {
                                seriesRating = info.getString("rating");
                            } else {
                                seriesRating = "n/a";
                            }

                            if (info.has("director")) {
                                seriesDirector = info.getString("director");
                            } else {
                                seriesDirector = "n/a";
                            }

                            if (info.has("releaseDate")) {
                                seriesReleaseDate = info.getString("releaseDate");
                            } else {
                                seriesReleaseDate = "n/a";
                            }

                            try {
                                // A non-empty cover is loaded as an image address with the
                                // placeholder shown meanwhile; an empty one shows the placeholder
                                // image alone.
                                if (seriesCover != null && !seriesCover.isEmpty()) {
                                    Glide.with(TvSeriesMobileActivity.this).load(seriesCover).placeholder(R.drawable.placeholderblue1).into(posterView);
                                } else {
                                    Glide.with(TvSeriesMobileActivity.this).load(Integer.valueOf(R.drawable.placeholderblue1)).into(posterView);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            nameView.setText(seriesName);
                            // Age and length are cleared because this reply supplies no value for
                            // them.
                            ageView.setText("");
                            genreView.setText(seriesGenre);
                            yearView.setText(seriesReleaseDate);
                            lengthView.setText("");
                            directorView.setText("" + seriesDirector);
                            actorsView.setText("" + seriesCast);
                            descriptionView.setText(seriesPlot);
                            try {
                                Log.d("TvSeriesMobileActivity", "onCreateView: " + seriesRating);
                                // Null, the text "null", empty text and "n/a" in any case all give
                                // 0. Other values are halved before display, so "7.4" gives 3.7.
                                // Text that is not a number throws inside the try and leaves the
                                // bar as it was.
                                if (seriesRating == null || "null".equals(seriesRating) || seriesRating.isEmpty()) {
                                    ratingBar.setRating((float) 0);
                                } else {

                                    if (seriesRating.equalsIgnoreCase("N/A")) {
                                        ratingBar.setRating((float) 0);
                                    } else {
                                        float rating = Float.parseFloat(seriesRating) / 2;
                                        Log.d("TvSeriesMobileActivity", "onCreateView: " + rating);

                                        ratingBar.setRating(rating);

                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //This code is executed if there is an error.
                        android.util.Log.e("TvSeriesMobileActivity", "Volley error : " + error);
                    }
                }
        ) {
            // Declares the body as URL-encoded form data, matching the fields returned by
            // getParams.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                // Copies the captured map rather than reading requestParams, so a newer selection
                // cannot change what this request sends.
                if (sentParams == null) {
                    return null;
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    for (String key : sentParams.keySet()) {
                        params.put(key, sentParams.get(key));
                    }
                    return params;
                }
            }

        });
    }

    /**
     * Fills the grid with every series from MediaLists.extras, clears both mode flags and applies
     * the stored sort, all in onPreExecute on the calling thread. doInBackground does nothing, and
     * onPostExecute notifies the adapter and jumps to the top. The caller has already cleared
     * seriesItems.
     */
    public class AllSeriesTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                showingHistory = false;
                showingFavourites = false;

                // Appended to the list the caller cleared, so the grid shows exactly
                // MediaLists.extras, in the stored sort order.
                seriesItems.addAll(MediaLists.extras);
                sortSeries(false);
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
                seriesAdapter.notifyDataSetChanged();

                seriesList.invalidate();
                seriesList.setSelection(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as AllSeriesTask for a single group: category position p maps to seriesGroups
     * index p - 3, so position 3 is group 0.
     */
    public class CategoryTask extends AsyncTask {
        public int categoryIndex;

        public CategoryTask(int position) {
            categoryIndex = position;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                showingHistory = false;
                showingFavourites = false;
                Category2 group;
                // An index past the end of seriesGroups throws here and is caught, which leaves
                // the grid empty after the caller's clear.
                group = MediaLists.seriesGroups.get(categoryIndex - 3);
                seriesItems.addAll(group.series);
                sortSeries(false);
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

                /** Update the list adapter for the list view */

                seriesAdapter.notifyDataSetChanged();

                seriesList.invalidate();
                seriesList.setSelection(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static entry used by the sort button; it only forwards to showSortDialog on the given
     * activity.
     */
    public static void openSortDialog(TvSeriesMobileActivity tvActivity) {
        tvActivity.showSortDialog();
    }//open sort dialog

    /**
     * Static forwarder to sortSeries, called by the sort dialog options with notify set to true.
     */
    public static void applySort(TvSeriesMobileActivity tvActivity, boolean notify) {
        tvActivity.sortSeries(notify);
    }

    /**
     * Shows five checkboxes that act as one choice: each click unchecks the other four and commits
     * its value under stb_series_sort_Pref_name. The stored value, or stb_series_sort_default when
     * nothing is saved, decides which box starts checked. An unknown stored value leaves all five
     * unchecked.
     */
    public final void showSortDialog() {
        try {
            final Dialog myDialog = new Dialog(TvSeriesMobileActivity.this, android.R.style.Theme_Holo_Dialog);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setContentView(R.layout.sort_option_dialog_tv);
            // Gives the dialog window the DialogAnimation style for its enter and exit animation.
            WindowManager.LayoutParams wmlp = myDialog.getWindow().getAttributes();
            wmlp.windowAnimations = R.style.DialogAnimation;
            try {
                myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final CheckBox p1_checkbox = myDialog.findViewById(R.id.p1_checkbox);//default
            final CheckBox p2_checkbox = myDialog.findViewById(R.id.p2_checkbox);//latest
            final CheckBox p3_checkbox = myDialog.findViewById(R.id.p3_checkbox);//rating
            final CheckBox p4_checkbox = myDialog.findViewById(R.id.p4_checkbox);//ascending
            final CheckBox p5_checkbox = myDialog.findViewById(R.id.p5_checkbox);//descending
            SharedPreferences settings = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
            String selectedValue = settings.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            Log.d("TvSeriesMobileActivity", "=>: " + selectedValue);
            if (selectedValue.equals("stb_series_sort_default")) {
                p1_checkbox.setChecked(true);
            } else if (selectedValue.equals("stb_series_sort_latest")) {
                p2_checkbox.setChecked(true);
            } else if (selectedValue.equals("stb_series_sort_rating")) {
                p3_checkbox.setChecked(true);
            } else if (selectedValue.equals("stb_series_sort_ascending")) {
                p4_checkbox.setChecked(true);
            } else if (selectedValue.equals("stb_series_sort_descending")) {
                p5_checkbox.setChecked(true);
            }


            // Choosing default only saves the preference and does not call applySort. sortSeries
            // leaves the order as loaded for this value, so the grid keeps its current order until
            // a list is loaded again.
            p1_checkbox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    p2_checkbox.setChecked(false);
                    p3_checkbox.setChecked(false);
                    p4_checkbox.setChecked(false);
                    p5_checkbox.setChecked(false);
                    SharedPreferences sharePref = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharePref.edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_default");
                    editor.commit();
                }
            });//default option is checked

            p2_checkbox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    p1_checkbox.setChecked(false);
                    p3_checkbox.setChecked(false);
                    p4_checkbox.setChecked(false);
                    p5_checkbox.setChecked(false);
                    SharedPreferences sharePref = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharePref.edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_latest");
                    // commit writes synchronously, so applySort on the next line already sees the
                    // new choice.
                    editor.commit();
                    applySort(TvSeriesMobileActivity.this, true);
                }
            });//latest option is checked

            p3_checkbox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    p1_checkbox.setChecked(false);
                    p2_checkbox.setChecked(false);
                    p4_checkbox.setChecked(false);
                    p5_checkbox.setChecked(false);
                    SharedPreferences sharePref = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharePref.edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_rating");
                    editor.commit();
                    applySort(TvSeriesMobileActivity.this, true);
                }
            });//rating option is checked

            p4_checkbox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    p1_checkbox.setChecked(false);
                    p2_checkbox.setChecked(false);
                    p3_checkbox.setChecked(false);
                    p5_checkbox.setChecked(false);
                    SharedPreferences sharePref = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharePref.edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_ascending");
                    editor.commit();
                    applySort(TvSeriesMobileActivity.this, true);
                }
            });//ascending option is checked

            p5_checkbox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    p1_checkbox.setChecked(false);
                    p2_checkbox.setChecked(false);
                    p3_checkbox.setChecked(false);
                    p4_checkbox.setChecked(false);
                    SharedPreferences sharePref = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharePref.edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_descending");
                    editor.commit();
                    applySort(TvSeriesMobileActivity.this, true);
                }
            });//descending option is checked
            // Cancelable, so Back or a touch outside closes it; the choice was already saved when
            // the box was clicked.
            myDialog.setCancelable(true);
            myDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }//end of showSortDialog

    /**
     * Sorts seriesItems in place by the stored choice. "Latest" puts the newest lastModified
     * first, "rating" orders the rating strings descending as text, "ascending" and "descending"
     * sort by name ignoring case, and "default" leaves the order unchanged. With notify true the
     * adapter refreshes and the grid jumps to the top; onCreate and both tasks pass false because
     * they refresh the adapter themselves.
     */
    public final void sortSeries(boolean notify) {
        try {
            SharedPreferences settings = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
            String selectedValue = settings.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            if (!selectedValue.equals("stb_series_sort_default")) {
                if (selectedValue.equals("stb_series_sort_latest")) {
                 /*for latest*/
                    Collections.sort(seriesItems, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            int ret = 0;
                            try {
                                ExtraInfo s1 = (ExtraInfo) o1;
                                ExtraInfo s2 = (ExtraInfo) o2;
                                // Dates are parsed with the pattern MM-dd-yyyy HH:mm:ss. Comparing
                                // s2's date with s1's puts later dates first. If either value is
                                // null or fails to parse, the pair compares as equal.
                                if ((s1.lastModified != null) && (s2.lastModified != null)) {
                                    SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                                    Date d1 = formatter.parse(s2.lastModified);
                                    ret = (d1.compareTo(formatter.parse(s1.lastModified)));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return ret;
                        }
                    });
                } else if (selectedValue.equals("stb_series_sort_rating")) {
                 /*for rating*/
                    Collections.sort(seriesItems, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            int ret = 0;
                            try {
                                ExtraInfo m1 = (ExtraInfo) o1;
                                ExtraInfo m2 = (ExtraInfo) o2;
                                if ((m1.rating != null) && (m2.rating != null)) {
                                    // Compares the two rating strings character by character,
                                    // ignoring case, with m2 first so the order is descending; a
                                    // null rating makes the pair compare equal.
                                    ret = m2.rating.compareToIgnoreCase(m1.rating);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return ret;
                        }
                    });

                } else if (selectedValue.equals("stb_series_sort_ascending")) {
                 /*for ascending order*/
                    Collections.sort(seriesItems, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            int ret = 0;
                            try {
                                ExtraInfo m1 = (ExtraInfo) o1;
                                ExtraInfo m2 = (ExtraInfo) o2;
                                if ((m1.name != null) && (m2.name != null)) {
                                    // Alphabetical order by name, ignoring case; a null name makes
                                    // the pair compare equal.
                                    ret = m1.name.compareToIgnoreCase(m2.name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return ret;
                        }
                    });
                } else if (selectedValue.equals("stb_series_sort_descending")) {
                 /*for descending order*/
                    Collections.sort(seriesItems, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            int ret = 0;
                            try {
                                ExtraInfo m1 = (ExtraInfo) o1;
                                ExtraInfo m2 = (ExtraInfo) o2;
                                if ((m1.name != null) && (m2.name != null)) {
                                    // The arguments are swapped relative to the ascending case,
                                    // which gives reverse alphabetical order.
                                    ret = m2.name.compareToIgnoreCase(m1.name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return ret;
                        }
                    });
                }
            }
            if (notify) {
                seriesAdapter.notifyDataSetChanged();
                seriesList.invalidate();
                seriesList.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
