/*
 * Shows a movie browser: a category list on the left decides which Movie objects fill the static
 * movieList, and a grid shows that list through movieAdapter. Category rows 0, 1 and 2 load every
 * entry, the stored favourites and the stored history. Row n from 3 upward loads
 * MediaLists.movieGroups entry n-3, behind a PIN prompt when the group name contains "adult".
 * Selection changes are debounced by two Runnables that poll every 100 ms until 500 ms pass with
 * no new selection; they then load a category or request the selected movie's info. A click posts
 * an info request and opens MoviesOneSingleActivity, while long clicks and one key edit favourites
 * or history.
 */
package com.dalvaria.bobplayerdk;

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

import com.playsupremetvapk.live.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import app.util.LocaleHelper;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.MovieInfoResponseListener;
import app.ui.MoviesOneErrorListener;
import app.ui.MoviesOneRequest;
import app.ui.StringListAdapter;
import app.adapters.CategoryLabelTvAdapter;
import app.adapters.ListItemAdapter;
import app.model.Movie;
import app.model.SeriesSection;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity state is kept in public fields that the listeners, Runnables and load tasks built in
 * the constructor and onCreate share. All of these run on the main thread, so the fields are read
 * and written without locking.
 */
public class MoviesOneActivity  extends AppCompatActivity {

    public TextView dateTimeText;
    /**
     * Set by onDestroy; once it is true, clockUpdater stops posting itself again.
     */
    public boolean destroyed;

    public GridView movieGrid;
    public ListView categoryList;
    /**
     * Stays false until the category list reports its first selection, so that first event only
     * sets the flag and does not start a second load of the group onCreate already shows.
     */
    public boolean hasSelectedCategory;
    /**
     * Category row last chosen: 0 is all movies, 1 favourites, 2 history, and 3 and up index
     * MediaLists.movieGroups after subtracting 3. It is also sent to the details screen as
     * "catIndex".
     */
    public int categoryIndex;

    /**
     * Size of movieList when it was last counted; shown after the slash in countText.
     */
    public int totalCount;

    /**
     * True once detailLoader has fired for the current burst of grid selections; while it is false
     * the Runnable keeps reposting itself.
     */
    public boolean detailLoaded;
    public HorizontalScrollView horizontalScroll;

    /**
     * True once categoryLoader has fired for the current burst of category selections; while it is
     * false the Runnable keeps reposting itself.
     */
    public boolean categoryLoaded;
    public TextView countText;
    /**
     * Visible while a category debounce is pending and hidden when it fires. Its visibility is the
     * flag that tells a new selection whether a poll loop is already running.
     */
    public ImageView sampleImage;
    /**
     * Visible while a grid-selection debounce is pending; like sampleImage, its visibility marks
     * whether detailLoader is already polling.
     */
    public ImageView sampleSelectionImage;
    /**
     * Static, so every instance of the activity shares one list. The adapters are given this
     * Vector, and every refresh changes it in place (clear, add, sort) and then calls
     * notifyDataSetChanged rather than assigning a new list.
     */
    public static Vector<Movie> movieList = new Vector<Movie>();
    /**
     * Static and created at most once, by the first onCreate that finds it null; later instances
     * reuse it.
     */
    public static FavouritesDb favouritesStore = null;
    /**
     * Built in onCreate with a TV or phone item layout; categoryLoader creates one with the phone
     * layout only if it is still null.
     */
    public ListItemAdapter movieAdapter;
    /**
     * True only while the history row is shown; a long click then offers deletion from history
     * instead of the favourites dialog.
     */
    public boolean historyMode = false;
    /**
     * Set by a long click and cleared when its dialog closes or a category row is selected. While
     * it is set, plain clicks on the grid return without doing anything.
     */
    public boolean itemActionInProgress = false;

    public HistoryDb historyStore;
    /**
     * True only while the favourites row is shown. In that mode long clicks, the favourite key and
     * returning from details remove and rebuild the list instead of toggling.
     */
    public boolean favouritesMode = false;
    /**
     * Stream id of the movie that a favourite dialog or key press acts on; the dialog buttons read
     * it when clicked, not when the dialog is built.
     */
    public String pendingStreamId = "";

    public TextView titleText;
    public TextView genreText;
    public TextView ageText;
    public TextView yearText;
    public TextView lengthText;
    public RatingBar ratingBar;
    public TextView directorText;
    public TextView actorsText;
    public TextView descriptionText;
    public ImageView posterImage;
    public DisplayMetrics displayMetrics;
    /**
     * Read from the R.bool.isTablet resource; picks which window flags onCreate sets.
     */
    public boolean isTablet;
    public RelativeLayout topLayout ;
    public TextView categoryText;
    public ImageView searchButton;
    public Button sortButton;
    public LinearLayout groupInfoLayout;
    /**
     * One-based position of the grid selection, shown before the slash in countText; 0 until the
     * grid reports a selection.
     */
    public int pageIndex = 0;
    /**
     * Refreshes the clock text every 20 seconds until the activity is destroyed.
     */
    public Runnable clockUpdater;
    /**
     * Debounced loader for the selected movie's info; see the constructor.
     */
    public Runnable detailLoader;
    /**
     * Debounced loader for the selected category row; see the constructor.
     */
    public Runnable categoryLoader;
    /**
     * SystemClock.uptimeMillis of the latest category selection; categoryLoader measures quiet
     * time from it.
     */
    public long categorySelectedAt;
    /**
     * SystemClock.uptimeMillis of the latest grid selection; detailLoader measures quiet time from
     * it.
     */
    public long detailSelectedAt;
    /**
     * Form fields for the next info request. Each request path builds a new map, and getParams
     * copies it when Volley builds the request body.
     */
    public HashMap<String, String> requestParams;
    /**
     * Created by the first request that finds it null and reused for every later request.
     */
    public RequestQueue requestQueue;
    /**
     * Set when Back goes down on the grid; onKeyDown then consumes that single Back press instead
     * of finishing the activity.
     */
    public boolean gridBackPending;
    public UiModeManager uiModeManager;
    public String spareText1 = "";
    public String spareText2 = "";
    public String spareText3 = "";
    public String spareText4 = "";
    public String spareText5 = "";
    public String spareText6 = "";
    public String spareText7 = "";
    public String spareText8 = "";
    public String spareText9 = "";


    /**
     * Builds the three Runnables before onCreate runs, so that later code can post them. They only
     * touch views when they run, which happens after onCreate has looked the views up.
     */
    public MoviesOneActivity() {

        pageIndex = 0;

        favouritesMode = false;

        // Uptime-based Runnable; each run sets the text and then posts itself again, so one post
        // from onCreate keeps the clock going.
        this.clockUpdater =  new Runnable() {
            @Override
            public void run() {
                try {

                    Calendar now = Calendar.getInstance();
                    // Renders as the 24-hour time, a " | " separator, then the weekday and full
                    // date in the default locale.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

                    if (dateTimeText != null) {
                        dateTimeText.setText(dateFormat.format(now.getTime())+" | "+dateFormat2.format(now.getTime()));
                    }

                    // Rescheduling stops once onDestroy sets destroyed, which ends the loop; a
                    // Handler created here belongs to the main thread's looper.
                    if (destroyed == false) {
                        new Handler().postDelayed(clockUpdater, 20000); // 20 Seconds Refresh
                    }


                } catch (Exception e) {

                    // Any failure only logs; the rescheduling line is skipped for that run, so the
                    // clock stops after an exception.
                    Log.d("Bala", "Exception in setTime");


                }
            }
        };

        // Polls every 100 ms and fires once the grid selection has stayed unchanged for more than
        // 500 ms. For example, if there are selections at 1000 and 1300 ms of uptime, each check
        // up to 1800 ms reposts, and the first check after 1800 ms sends the request.
        this.detailLoader =  new Runnable() {
            @Override
            public void run() {
                try {


                    // Each new selection moves detailSelectedAt forward, so quick scrolling keeps
                    // pushing this test into the future and only the final item is requested.
                    if ((SystemClock.uptimeMillis() - detailSelectedAt)> 500L) {
                        // Marked loaded before the request goes out, so a pending repost in the
                        // else branch will not fire a second time.
                        detailLoaded = true;

                        // Hiding the marker lets the next grid selection start a fresh poll loop.
                        sampleSelectionImage.setVisibility(View.GONE);

                        try {
                            if (movieGrid != null && movieList != null) {
                                // Uses the grid's selection at firing time rather than at
                                // scheduling time. A position of -1 (nothing selected) makes get
                                // throw, and the catch below swallows that.
                                Movie selMovie = movieList.get(movieGrid.getSelectedItemPosition());
                                if (selMovie != null) {

                                    // A new map per request: the keys "username" and "password"
                                    // carry AppConfig2.portalKey and AppConfig2.deviceId, and
                                    // "vod_id" carries the movie's stream id.
                                    requestParams = new HashMap<>();
                                    requestParams.clear();
                                    requestParams.put("username", AppConfig2.portalKey);
                                    requestParams.put("password", AppConfig2.deviceId);
                                    requestParams.put("action", "get_vod_info");
                                    requestParams.put("vod_id", selMovie.streamId);

                                    // Hands the movie's name to the response listener; the request
                                    // itself is sent by requestVodInfo.
                                    requestVodInfo(MoviesOneActivity.this, selMovie.name);

                                }



                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }




                    } else {

                        // The quiet time has not passed yet, so the check runs again in 100 ms.
                        if (detailLoaded == false) {
                            new Handler().postDelayed(detailLoader, 100); // 100 Milli Seconds Refresh
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Same 500 ms debounce as detailLoader, but applied to category selections; when it fires
        // it rebuilds movieList for categoryIndex.
        this.categoryLoader =  new Runnable() {

            @Override
            public void run() {
                try {


                    // For example, a selection at 2000 ms followed by another at 2200 ms fires on
                    // the first check after 2700 ms, loading only the second row.
                    if ((SystemClock.uptimeMillis() - categorySelectedAt)> 500L) {
                        categoryLoaded = true;

                        sampleImage.setVisibility(View.GONE);

                        try {


                            // Every branch below appends to an empty list; the lock-dialog branch
                            // leaves it empty until a correct PIN is entered.
                            movieList.clear();


                            if (movieAdapter == null) {
                                movieAdapter = new ListItemAdapter(MoviesOneActivity.this, R.layout.category_text_item95, movieList);
                            }


                            // Row 0 shows every movie. execute runs the task's onPreExecute
                            // synchronously on this thread, so movieList is already filled when
                            // totalCount is read below.
                            if (categoryIndex == 0) {
                                new AllMoviesLoadTask().execute(new String[0]);
                            } else if (categoryIndex == 1) {
                                // vodNames is rebuilt together with the list, so it holds the
                                // stream ids of exactly the favourites that are shown.
                                MediaLists.vodNames.clear();
                                historyMode = false;
                                favouritesMode = true;

                                Vector<String> favids = favouritesStore.getVodFavourites();
                                for (String mid: favids) {
                                    try {
                                        // Stored keys are AppConfig2.serverUser followed by a
                                        // stream id. A key equal to serverUser + "42" gives the id
                                        // "42", and it is shown only if Movie.moviesById knows
                                        // that id. Keys with another prefix are skipped.
                                        if (mid.startsWith(AppConfig2.serverUser) && (Movie.moviesById.get(mid.substring(AppConfig2.serverUser.length())) != null)) {
                                            movieList.add(Movie.moviesById.get(mid.substring(AppConfig2.serverUser.length())));
                                            MediaLists.vodNames.add(Movie.moviesById.get(mid.substring(AppConfig2.serverUser.length())).streamId);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                movieAdapter.notifyDataSetChanged();

                                movieGrid.invalidate();

                                // Moves the selection back to the first item so the grid and
                                // countText restart from the top.
                                movieGrid.setSelection(0);


                            } else if (categoryIndex == 2) {
                                // Row 2 shows the history without touching vodNames.
                                historyMode = true;
                                favouritesMode = false;

                                try {
                                    Vector<String> histids = historyStore.getVodHistory();
                                    // Walks the stored vector from its end, so the last stored
                                    // entry appears first in the grid.
                                    for (int m=histids.size()-1; m>=0; m--) {
                                        String sval = histids.get(m);
                                        if (sval.startsWith(AppConfig2.serverUser) && (Movie.moviesById.get(sval.substring(AppConfig2.serverUser.length())) != null)) {
                                            movieList.add(Movie.moviesById.get(sval.substring(AppConfig2.serverUser.length())));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                movieAdapter.notifyDataSetChanged();

                                movieGrid.invalidate();

                                movieGrid.setSelection(0);
                            } else {


                                historyMode = false;
                                favouritesMode = false;

                                // Rows 3 and up map to groups 0 and up. For example, row 5 loads
                                // MediaLists.movieGroups.get(2).
                                SeriesSection movIndx = MediaLists.movieGroups.get(categoryIndex - 3);
                                // Case-insensitive test; any name containing "adult", including
                                // "adults", requires the PIN.
                                if (movIndx.name.toLowerCase().contains("adults") || movIndx.name.toLowerCase().contains("adult")) {

                                    // The dialog adds the group's movies only after a matching
                                    // PIN, so the count below reads 0 until then.
                                    showLockDialog(movIndx);

                                } else {

                                    // Like AllMoviesLoadTask, this fills and sorts movieList
                                    // inside onPreExecute during this call.
                                    new GroupLoadTask(movIndx).execute(new String[0]);
                                }

                            }

                            try {
                                totalCount = movieList.size();

                                if (countText != null) {
                                    // The left number keeps the current pageIndex here; the load
                                    // tasks later reset the text to "1 / total".
                                    countText.setText(pageIndex + " / " + totalCount);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }






                    } else {

                        // The quiet time has not passed yet, so the check runs again in 100 ms.
                        if (categoryLoaded == false) {
                            new Handler().postDelayed(categoryLoader, 100); // 100 Milli Seconds Refresh
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }






    /**
     * Posts requestParams, which the click handler fills just before calling this, and on success
     * opens MoviesOneSingleActivity with the parsed fields. The position is passed on as "mIndex".
     */
    public final void openMovieDetails(int position) {

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MoviesOneActivity.this);
        }

        // POST to AppConfig2.serverUser + AppConfig2.apiPathBackup; the form body comes from
        // getParams below.
        Request request2 = new StringRequest(Request.Method.POST, AppConfig2.serverUser + AppConfig2.apiPathBackup,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object responseObject) {
                        // The listener is raw, so the response arrives as Object; a StringRequest
                        // delivers a String.
                        String response = (String) responseObject;
                        try {
                            Log.d("MoviesOneActivity", "onResponse: " + response);

                            // Expects a JSON object with an "info" object and a "movie_data"
                            // object; a missing "info" throws, the catch swallows it, and no
                            // screen opens.
                            JSONObject jObject = new JSONObject(response);

                            JSONObject MovieInfo = jObject.getJSONObject("info");

                            // Optional info fields keep "n/a" when absent, so the details screen
                            // always receives a value for each extra.
                            String youtube="n/a", backdrop="n/a";

                            if (MovieInfo.has("youtube_trailer"))
                                youtube = MovieInfo.getString("youtube_trailer");


                            String movieImgUrl = "n/a";
                            if (MovieInfo.has("movie_image"))
                                movieImgUrl = MovieInfo.getString("movie_image");

                            String movieGenre = "n/a";
                            if (MovieInfo.has("genre"))
                                movieGenre = MovieInfo.getString("genre");

                            String moviePlot = "n/a";
                            if (MovieInfo.has("plot"))
                                moviePlot = MovieInfo.getString("plot");

                            String movieCast = "n/a";
                            if (MovieInfo.has("cast"))
                                movieCast = MovieInfo.getString("cast");

                            String movieRating = "n/a";
                            if (MovieInfo.has("rating"))
                                movieRating = MovieInfo.getString("rating");

                            String movieDirector = "n/a";
                            if (MovieInfo.has("director"))
                                movieDirector = MovieInfo.getString("director");

                            String releaseDate = "n/a";
                            if (MovieInfo.has("releasedate"))
                                releaseDate = MovieInfo.getString("releasedate");

                            String duration = "n/a";
                            if (MovieInfo.has("duration"))
                                duration = MovieInfo.getString("duration");



                            // backdrop_path is read as an array and only its first element is
                            // used. A missing key, an empty array or a non-array value all give
                            // the string "null".
                            try {
                                if (MovieInfo.has("backdrop_path")) {
                                    JSONArray backdropObj = MovieInfo.getJSONArray("backdrop_path");
                                    backdrop = (String) backdropObj.get(0);
                                } else {
                                    backdrop = "null";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                backdrop = "null";
                            }

                            // stream_id, name and container_extension are required; getString
                            // throws if any is absent, and then no screen opens.
                            JSONObject MovieData = jObject.getJSONObject("movie_data");

                            String streamId = MovieData.getString("stream_id");
                            String name = MovieData.getString("name");
                            String streamExt = MovieData.getString("container_extension");

                            Intent iIntent = new Intent(MoviesOneActivity.this, MoviesOneSingleActivity.class);

                            iIntent.putExtra("movieImage", movieImgUrl);
                            iIntent.putExtra("movieGenre", movieGenre);
                            iIntent.putExtra("moviePlot", moviePlot);
                            iIntent.putExtra("movieCast", movieCast);
                            iIntent.putExtra("movieRating", movieRating);
                            iIntent.putExtra("movieDirector", movieDirector);
                            iIntent.putExtra("releaseDate", releaseDate);
                            iIntent.putExtra("duration", duration);
                            iIntent.putExtra("coverback", backdrop);
                            iIntent.putExtra("youtube", youtube);

                            iIntent.putExtra("streamId", streamId);
                            iIntent.putExtra("name", name);
                            iIntent.putExtra("streamExt", streamExt);
                            // Passes along whether the favourites row was active, so the details
                            // screen knows where it was opened from.
                            iIntent.putExtra("isFav", favouritesMode);
                            iIntent.putExtra("mIndex", position);
                            iIntent.putExtra("catIndex", categoryIndex);
                            // Request code 7274 is the value onActivityResult checks before
                            // refreshing favourites.
                            MoviesOneActivity.this.startActivityForResult(iIntent, 7274);



                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors are only logged; the user sees no change.
                        Log.d("MoviesOneActivity", "Volley error : " + error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams() {

                // With no parameters set, Volley sends the POST without a body.
                if (requestParams == null) {
                    return null;
                }

                // Copies each entry so the request carries the values present when Volley asks for
                // them.
                Map<String, String> params = new HashMap<>();
                Set<String> keys = requestParams.keySet();
                for (String key : keys) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }
        };
        // 9000 ms timeout with one retry and a backoff multiplier of 1.0, so the retry also waits
        // 9000 ms.
        request2.setRetryPolicy(new DefaultRetryPolicy(9000, 1, 1.0F));
        // Info responses are never cached, so every open fetches fresh data.
        request2.setShouldCache(false);
        requestQueue.add(request2);

    }



    /**
     * Runs when MoviesOneSingleActivity returns, since the details screen may have changed
     * favourites.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);

        Log.d("MoviesOneActivity", "onActivityResult req="+requestCode+", res="+resultCode);

        try {
            // Only results for the details request code 7274 refresh anything; the system UI is
            // hidden for every result.
            if (requestCode == 7274) {


                // In favourites mode the grid itself must drop movies that are no longer
                // favourites, so the list is rebuilt from the store.
                if (favouritesMode) {
                    if (favouritesStore != null) {

                        movieList.clear();

                        MediaLists.vodNames.clear();

                        Vector<String> favids = favouritesStore.getVodFavourites();
                        for (String mid: favids) {
                            try {
                                if (mid.startsWith(AppConfig2.serverUser) && (Movie.moviesById.get(mid.substring(AppConfig2.serverUser.length())) != null)) {
                                    movieList.add(Movie.moviesById.get(mid.substring(AppConfig2.serverUser.length())));
                                    MediaLists.vodNames.add(Movie.moviesById.get(mid.substring(AppConfig2.serverUser.length())).streamId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Assumes onCreate has set movieAdapter and movieGrid; a failure here is
                        // caught by the outer catch.
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        categoryList.clearFocus();

                        try {
                            // Resets the counter to "1 / total" after the rebuild.
                            pageIndex = 1;
                            totalCount = movieList.size();

                            if (countText != null) {
                                countText.setText(pageIndex + " / " + totalCount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }




                    }
                } else {
                    try {
                        // Outside favourites mode only vodNames and the grid drawing need
                        // updating; the list contents stay the same.
                        refreshFavourites("yes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }



            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hides the system bars again after returning from the other activity.
        HomeActivity.hideSystemUi(MoviesOneActivity.this);

    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isTablet choice is made by the resource system for the current configuration.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        // The density read here feeds HomeActivity.isTvDevice for every layout and dialog choice
        // in this class.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("MoviesOneActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);


        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // TV devices get their own layout; both layouts must provide the view ids looked up below.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_movies_one_tv);
        } else {
            setContentView(R.layout.activity_movies_one);
        }


        try {
            // The background drawable loads through Glide with disk and memory caching turned off.
            // Until it arrives, and if it fails, the layout shows the setting background color.
            topLayout  =  (RelativeLayout) findViewById(R.id.top_relative_layout);

            {
                ((RequestBuilder) ((RequestBuilder) Glide.with(this)
                        .load(Integer.valueOf(R.drawable.back1133))
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                        .skipMemoryCache(true))
                        .into(new CustomTarget() {
                            @Override
                            public void onResourceReady(Object resource, Transition transition) {

                                // Glide hands back the decoded resource as a Drawable, which is
                                // set directly as the layout background.
                                Drawable logo = (Drawable) resource;

                                topLayout.setBackground(logo);
                            }

                            @Override
                            public void onLoadStarted(Drawable drawable) {
                                topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this, R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadFailed(Drawable drawable) {
                                topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this, R.color.colorSettingBackground));

                            }

                            @Override
                            public void onLoadCleared(Drawable drawable) {

                            }
                        });

            }
        } catch (Exception ex) {
            // If the Glide setup throws, the plain background color is used.
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }

        // These detail views may be absent from a layout; nothing in this class writes to them.
        titleText = (TextView)findViewById(R.id.movie_name_is);
        genreText = (TextView)findViewById(R.id.genre);
        ageText = (TextView)findViewById(R.id.age);
        yearText = (TextView)findViewById(R.id.year);
        lengthText = (TextView)findViewById(R.id.length);
        ratingBar = (RatingBar)findViewById(R.id.rating_bar);
        directorText = (TextView)findViewById(R.id.director);
        actorsText = (TextView)findViewById(R.id.actors);
        descriptionText = (TextView)findViewById(R.id.description);
        posterImage = (ImageView)findViewById(R.id.poster);

        // movieList is static and may still hold a previous instance's movies, so it is emptied
        // before any loading.
        movieList.clear();

        // Makes the first category selection event skip loading; see the field.
        hasSelectedCategory = false;


        categoryText = (TextView)findViewById(R.id.channels_category);

        groupInfoLayout = (LinearLayout)findViewById(R.id.group_info_layout);


        // Both branches keep the screen on and go fullscreen; only tablets also hide the action
        // bar and the system UI.
        if (isTablet) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );

            View decorView = getWindow().getDecorView();
            int uiOptions = 8;
            decorView.setSystemUiVisibility(uiOptions);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(MoviesOneActivity.this);

        } else {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON  );
        }

        try {
            // Sets the clock text once immediately, then clockUpdater takes over every 20 seconds.
            dateTimeText = (TextView) findViewById(R.id.vod_date_time);

            Calendar now = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeText.setText(dateFormat.format(now.getTime())+" | "+dateFormat2.format(now.getTime()));

            new Handler().postDelayed(clockUpdater, 20000);

        } catch(Exception e) {
            e.printStackTrace();
        }


        // Keeps the soft keyboard hidden when the activity opens.
        MoviesOneActivity.this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        sampleSelectionImage = (ImageView) findViewById(R.id.sample_selection_img);
        sampleImage = (ImageView) findViewById(R.id.sample_img);

        horizontalScroll =(HorizontalScrollView) findViewById(R.id.hor_scroll_view);

        searchButton = (ImageView) findViewById(R.id.search_btn);
        sortButton = (Button) findViewById(R.id.sort_btn);

        // Search and sort stay hidden until focus moves to the grid, where the right-key handler
        // reveals them.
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
            public void onClick(View view) {
                openSortDialog(MoviesOneActivity.this);
            }
        });



        // Reuses the static store across instances; history gets a new store for each instance.
        if (favouritesStore == null) {
            favouritesStore = new FavouritesDb(MoviesOneActivity.this);
        }

        historyStore = new HistoryDb(MoviesOneActivity.this);

        // "no" skips the adapter refresh because movieAdapter and movieGrid are not assigned yet
        // at this point.
        refreshFavourites("no");

        categoryList = (ListView) findViewById(R.id.cat_list);

        movieGrid = (GridView) findViewById(R.id.vod_chan_list);




        countText = (TextView) findViewById(R.id.channels_count);


        // Back on the grid scrolls the view left toward the category list and hides the group
        // info. It also sets gridBackPending so onKeyDown consumes this press instead of
        // finishing.
        movieGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {
                    gridBackPending = true;
                    horizontalScroll.setSmoothScrollingEnabled(true);
                    horizontalScroll.arrowScroll(View.FOCUS_LEFT);
                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                }
                // Returning false lets the key event continue to the activity's onKeyDown.
                return false;
            }
        });


        // Right from the category list moves focus to the first grid item, scrolls right, and
        // schedules the search and sort buttons and the detail loader.
        categoryList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode==KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction()==KeyEvent.ACTION_DOWN) {
                    try {
                        Log.d("MoviesOneActivity", "onKey: calls");
                        movieGrid.setSelection(0);
                        movieGrid.requestFocus();
                        horizontalScroll.setSmoothScrollingEnabled(true);
                        horizontalScroll.arrowScroll(View.FOCUS_RIGHT);

                        // The buttons appear 700 ms later, after the horizontal scroll has had
                        // time to move.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(searchButton != null && sortButton != null ){
                                    searchButton.setVisibility(View.VISIBLE);
                                    sortButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 700);

                        if (groupInfoLayout != null) {
                            groupInfoLayout.setVisibility(View.VISIBLE);
                        }

                        // After 500 ms this starts or extends a detail debounce, exactly as a grid
                        // selection would. The details therefore load even if setSelection(0)
                        // reports no new selection.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try {


                                    if (sampleSelectionImage.getVisibility() == View.VISIBLE) {

                                        detailSelectedAt = SystemClock.uptimeMillis();
                                    } else {
                                        detailLoaded = false;
                                        new Handler().postDelayed(detailLoader, 100); // 100 Milli Seconds Refresh
                                        detailSelectedAt = SystemClock.uptimeMillis();
                                        sampleSelectionImage.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Returning false keeps default focus handling for every key.
                return false;
            }
        });

        // When focus returns to the category list, the group info and the grid-only buttons are
        // hidden again.
        categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus) {

                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                }


            }
        });



        // Links the two views for D-pad left and right so focus moves between them.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        movieGrid.setNextFocusLeftId(R.id.cat_list);




        // Both adapters are fed MediaLists.getMovieGroupNames(), whose rows must line up with the
        // index mapping in the category handlers.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            categoryList.setAdapter(new CategoryLabelTvAdapter(this, MediaLists.getMovieGroupNames()));
        } else {
            categoryList.setAdapter(new StringListAdapter(this, MediaLists.getMovieGroupNames()));
        }

        // Row 3 corresponds to MediaLists.movieGroups.get(0), which the block below loads
        // directly.
        categoryList.requestFocus();
        categoryList.setSelection(3);


        // The TV variant uses its own item layout; both variants display movieList.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            movieAdapter = new ListItemAdapter(this, R.layout.category_text_item_androidtv, movieList);
        } else {
            movieAdapter = new ListItemAdapter(MoviesOneActivity.this, R.layout.category_text_item95, movieList);
        }



        try {

            movieList.clear();

            // Loads the first group at start, without a loading indicator, unless its name needs
            // the PIN.
            SeriesSection movIndx = MediaLists.movieGroups.get(0);
            if (movIndx.name.toLowerCase().contains("adults") || movIndx.name.toLowerCase().contains("adult")) {
                showLockDialog(movIndx);
            } else {
                movieList.addAll(movIndx.movies);
            }

            // Sorts with the stored preference; notifyDataSetChanged is called explicitly on the
            // next line, so refresh is false here.
            applySort(false);
            movieAdapter.notifyDataSetChanged();

            // The adapter is attached only now, after the list has its first contents.
            movieGrid.setAdapter(movieAdapter);

            movieGrid.setSelection(0);

        } catch (Exception e) {
            e.printStackTrace();
        }



        try {
            totalCount = movieList.size();

            if (countText != null) {
                // The counter starts as "1 / total" even before the grid reports a selection.
                countText.setText("1 / " + totalCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Selection is debounced through categoryLoader, and the header label is updated
        // immediately.
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {

                    // Moving through categories clears a long-click block left by a dialog.
                    itemActionInProgress = false;

                    TextView cView = (TextView) view.findViewById(R.id.label);
                    if (cView != null && categoryText != null) {
                        // Row 1 always reads "Favourite"; other rows show their label text after
                        // "Group  |  ".
                        if (position == 1) {
                            categoryText.setText("Group  |  Favourite");
                        } else {
                            categoryText.setText("Group  |  " + cView.getText().toString());
                        }
                    }


                    // The first selection event after onCreate only sets the flag below.
                    if (hasSelectedCategory) {

                        categoryIndex = position;

                        // A visible marker means a poll loop is running, so only the timestamp is
                        // moved. Otherwise a new loop is started and the marker shown.
                        if (sampleImage.getVisibility() == View.VISIBLE) {

                            categorySelectedAt = SystemClock.uptimeMillis();
                        } else {
                            categoryLoaded = false;
                            new Handler().postDelayed(categoryLoader, 100); // 100 Milli Seconds Refresh
                            categorySelectedAt = SystemClock.uptimeMillis();
                            sampleImage.setVisibility(View.VISIBLE);
                        }


                    }


                    hasSelectedCategory = true;

                    // Search and sort are grid-only actions, so they are hidden while browsing
                    // categories.
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // A click loads info for the clicked position straight away, with no debounce.
        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {


                try {


                    // Skips clicks while a long-click dialog is pending.
                    if (itemActionInProgress) {
                        return;
                    }


                    {

                        // The position indexes movieList directly, which matches the grid as long
                        // as the adapter shows the list in order.
                        Movie selMovie = movieList.get(position);
                        // The parameters must be in place before openMovieDetails queues the
                        // request, because getParams reads this field.
                        requestParams = new HashMap<>();
                        requestParams.clear();
                        requestParams.put("username", AppConfig2.portalKey);
                        requestParams.put("password", AppConfig2.deviceId);
                        requestParams.put("action", "get_vod_info");
                        requestParams.put("vod_id", selMovie.streamId);


                        openMovieDetails(position);



                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });


        // Long Click Event
        movieGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            // Opens a confirmation dialog: deletion from history in history mode, otherwise a
            // favourite add or remove.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {


                // Set first so that a click arriving while the dialog is up is ignored.
                itemActionInProgress = true;

                if (historyMode) {
                    // History mode: the dialog offers deleting this movie from history and then
                    // rebuilds the list.
                    final Movie selMovie = movieList.get(position);
                    if (selMovie == null) {
                        return false;
                    } else {
                        final Dialog dialog = new Dialog(MoviesOneActivity.this);
                        LayoutInflater inflater =getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.app_history_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogView);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView addText  =(TextView) dialogView.findViewById(R.id.history_text);
                        Button okayButton =(Button) dialogView.findViewById(R.id.dialog_yes);
                        Button cancelButton1 =(Button) dialogView.findViewById(R.id.dialog_no);
                        // Not cancellable, so only the two buttons close it, and each button
                        // clears itemActionInProgress.
                        dialog.setCancelable(false);

                        addText.setText(MoviesOneActivity.this.getResources().getString(R.string.do_you_want_to_delete)+selMovie.name+MoviesOneActivity.this.getResources().getString(R.string.from_history));
                        okayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // History keys use the same form as favourites:
                                    // AppConfig2.serverUser followed by the stream id.
                                    historyStore.removeVodHistory(AppConfig2.serverUser + selMovie.streamId);

                                    movieList.clear();

                                    Vector<String> histids = historyStore.getVodHistory();
                                    // Rebuilds from the store in reverse order, as the history row
                                    // does, so the grid matches the stored data.
                                    for (int m=histids.size()-1; m>=0; m--) {
                                        String sval = histids.get(m);
                                        if (sval.startsWith(AppConfig2.serverUser) && (Movie.moviesById.get(sval.substring(AppConfig2.serverUser.length())) != null)) {
                                            movieList.add(Movie.moviesById.get(sval.substring(AppConfig2.serverUser.length())));
                                        }
                                    }

                                    movieAdapter.notifyDataSetChanged();
                                    movieGrid.invalidate();
                                    categoryList.clearFocus();

                                    try {
                                        pageIndex = 1;
                                        totalCount = movieList.size();

                                        if (countText != null) {
                                            countText.setText(pageIndex + " / " + totalCount);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    // Clears the click block before closing the dialog.
                                    itemActionInProgress = false;

                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        cancelButton1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    itemActionInProgress = false;

                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialog.show();

                    }


                } else {

                    // Outside history mode the dialog removes from favourites when the favourites
                    // row is shown, and otherwise adds or removes depending on the stored state.
                    final Movie selMovie = movieList.get(position);
                    if (selMovie == null) {
                        return false;
                    } else {
                        final Dialog dialog = new Dialog(MoviesOneActivity.this);
                        LayoutInflater inflater =getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogView);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView addText  =(TextView) dialogView.findViewById(R.id.fav_text);
                        Button okayButton =(Button) dialogView.findViewById(R.id.dialog_okay);
                        Button cancelButton1 =(Button) dialogView.findViewById(R.id.dialog_cancel);

                        // The buttons act on this field, so the movie is fixed when the dialog
                        // opens.
                        pendingStreamId = selMovie.streamId;

                        // The mode is captured now, so the button wiring matches the row that was
                        // shown when the dialog opened.
                        boolean isRemoval = favouritesMode;

                        dialog.setCancelable(false);
                        if (isRemoval)
                        {
                            addText.setText(MoviesOneActivity.this.getResources().getString(R.string.do_you_want_to_remove)+selMovie.name+MoviesOneActivity.this.getResources().getString(R.string.from_favourites));
                            okayButton.setText(MoviesOneActivity.this.getResources().getString(R.string.remove));

                            okayButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Removes the key, then rebuilds both movieList and vodNames
                                    // so the removed movie leaves the grid.
                                    favouritesStore.removeVodFavourite(AppConfig2.serverUser + pendingStreamId);
                                    movieList.clear();

                                    MediaLists.vodNames.clear();

                                    Vector<String> favids = favouritesStore.getVodFavourites();
                                    for (String mid: favids) {
                                        try {
                                            if (mid.startsWith(AppConfig2.serverUser) && (Movie.moviesById.get(mid.substring(AppConfig2.serverUser.length())) != null)) {
                                                movieList.add(Movie.moviesById.get(mid.substring(AppConfig2.serverUser.length())));
                                                MediaLists.vodNames.add(Movie.moviesById.get(mid.substring(AppConfig2.serverUser.length())).streamId);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    Log.d("MoviesOneActivity", "onClick: "+movieList.size());

                                    movieAdapter.notifyDataSetChanged();
                                    movieGrid.invalidate();
                                    categoryList.clearFocus();

                                    // A toast confirms the removal; the counter then resets to "1
                                    // / total".
                                    Toast.makeText(MoviesOneActivity.this.getBaseContext(), MoviesOneActivity.this.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();

                                    try {
                                        pageIndex = 1;
                                        totalCount = movieList.size();

                                        if (countText != null) {
                                            countText.setText(pageIndex + " / " + totalCount);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    itemActionInProgress = false;

                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            cancelButton1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        itemActionInProgress = false;

                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {

                            // The label and button text are chosen from the store as it is when
                            // the dialog opens.
                            Vector<String> favids = favouritesStore.getVodFavourites();

                            if (favids.contains(AppConfig2.serverUser+pendingStreamId)) {

                                addText.setText(MoviesOneActivity.this.getResources().getString(R.string.do_you_want_to_remove)+selMovie.name+MoviesOneActivity.this.getResources().getString(R.string.from_favourites));
                                okayButton.setText(MoviesOneActivity.this.getResources().getString(R.string.remove));

                            } else {

                                addText.setText(MoviesOneActivity.this.getResources().getString(R.string.do_you_want_to_add)+selMovie.name+MoviesOneActivity.this.getResources().getString(R.string.to_favourite));
                                okayButton.setText(MoviesOneActivity.this.getResources().getString(R.string.add));

                            }


                            okayButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    // The store is read again at click time, so the action matches
                                    // the current state even if the label is out of date.
                                    Vector<String> favids = favouritesStore.getVodFavourites();

                                    if (favids.contains(AppConfig2.serverUser+pendingStreamId)) {
                                        favouritesStore.removeVodFavourite(AppConfig2.serverUser + pendingStreamId);
                                        Toast.makeText(MoviesOneActivity.this.getBaseContext(), MoviesOneActivity.this.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                    } else {
                                        favouritesStore.addVodFavourite(AppConfig2.serverUser + pendingStreamId);
                                        Toast.makeText(MoviesOneActivity.this.getBaseContext(), MoviesOneActivity.this.getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                    }

                                    // Updates vodNames and redraws the grid; the list itself is
                                    // unchanged outside favourites mode.
                                    refreshFavourites("yes");

                                    itemActionInProgress = false;

                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            cancelButton1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        itemActionInProgress = false;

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

                }

                // Returns false in every case, including after a dialog is shown.
                return false;
            }

        });


        // Each grid selection starts or extends the detail debounce and updates the counter.
        movieGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {

                    // A visible marker means a loop is already polling, so only the timestamp
                    // moves. Otherwise a loop is started 100 ms out and the marker shown.
                    if (sampleSelectionImage.getVisibility() == View.VISIBLE) {

                        detailSelectedAt = SystemClock.uptimeMillis();
                    } else {
                        detailLoaded = false;
                        new Handler().postDelayed(detailLoader, 100); // 100 Milli Seconds Refresh
                        detailSelectedAt = SystemClock.uptimeMillis();
                        sampleSelectionImage.setVisibility(View.VISIBLE);
                    }


                    try {

                        // Converts the zero-based position to a one-based index. For example, the
                        // fifth item (position 4) in 120 movies reads "5 / 120".
                        pageIndex = position + 1;
                        if (countText != null) {
                            countText.setText(pageIndex + " / " + totalCount);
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



        // A click on a category loads at once, bypassing categoryLoader's debounce; its branches
        // match categoryLoader's.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {

                    // Records the row so the details screen and later reloads see it.
                    categoryIndex = position;
                    movieList.clear();


                    if (position == 0) {

                        // onPreExecute fills movieList synchronously, so the count below already
                        // includes every entry.
                        new AllMoviesLoadTask().execute(new String[0]);

                    } else if (position == 1) {

                        // Favourites: vodNames and movieList are rebuilt from the same stored
                        // keys.
                        MediaLists.vodNames.clear();
                        historyMode = false;
                        favouritesMode = true;

                        Vector<String> favids = favouritesStore.getVodFavourites();
                        for (String mid: favids) {
                            try {
                                if (mid.startsWith(AppConfig2.serverUser) && (Movie.moviesById.get(mid.substring(AppConfig2.serverUser.length())) != null)) {
                                    movieList.add(Movie.moviesById.get(mid.substring(AppConfig2.serverUser.length())));
                                    MediaLists.vodNames.add(Movie.moviesById.get(mid.substring(AppConfig2.serverUser.length())).streamId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        movieAdapter.notifyDataSetChanged();

                        movieGrid.invalidate();

                        movieGrid.setSelection(0);


                    } else if (position == 2) {
                        historyMode = true;
                        favouritesMode = false;

                        try {
                            Vector<String> histids = historyStore.getVodHistory();
                            // History is shown with the last stored entry first.
                            for (int m=histids.size()-1; m>=0; m--) {
                                String sval = histids.get(m);
                                if (sval.startsWith(AppConfig2.serverUser) && (Movie.moviesById.get(sval.substring(AppConfig2.serverUser.length())) != null)) {
                                    movieList.add(Movie.moviesById.get(sval.substring(AppConfig2.serverUser.length())));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        movieAdapter.notifyDataSetChanged();

                        movieGrid.invalidate();

                        movieGrid.setSelection(0);
                    } else {


                        historyMode = false;
                        favouritesMode = false;

                        // Rows from 3 upward index groups by position minus 3.
                        SeriesSection movIndx = MediaLists.movieGroups.get(position - 3);
                        if (movIndx.name.toLowerCase().contains("adults") || movIndx.name.toLowerCase().contains("adult")) {

                            // The list stays empty until the PIN matches.
                            showLockDialog(movIndx);

                        } else {

                            new GroupLoadTask(movIndx).execute(new String[0]);
                        }


                    }


                    try {
                        // Counts after the branch ran; for a locked group this is 0 until the PIN
                        // is entered.
                        totalCount = movieList.size();

                        if (countText != null) {
                            countText.setText(pageIndex + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });



    }


    /**
     * Handles Back with the grid's pending flag, and a favourite toggle for the key whose code
     * equals AppConfig2.apiPort.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode==KeyEvent.KEYCODE_BACK) {
            // The grid's key listener set this flag on the same Back press; consuming it here
            // keeps the activity open while focus moves back left.
            if (gridBackPending) {
                gridBackPending = false;
                return true;
            }
            // Finishes the activity, then still falls through to super.onKeyDown.
            finish();
        } else if (keyCode == AppConfig2.apiPort) {

            // Acts on the grid's selected movie; a position of -1 makes get throw, and the catch
            // below swallows that.
            try {
                if (movieList != null && movieGrid != null) {
                    Movie selMovie = movieList.get(movieGrid.getSelectedItemPosition());
                    if (selMovie != null) {
                        try {


                            // Stores the id so the add, remove and rebuild below all use the same
                            // stream id.
                            pendingStreamId = selMovie.streamId;

                            // In the favourites row the key always removes, then rebuilds the list
                            // and vodNames, as the removal dialog does.
                            if (favouritesMode)
                            {
                                favouritesStore.removeVodFavourite(AppConfig2.serverUser + pendingStreamId);
                                movieList.clear();

                                MediaLists.vodNames.clear();

                                Vector<String> favids = favouritesStore.getVodFavourites();
                                for (String mid: favids) {
                                    try {
                                        if (mid.startsWith(AppConfig2.serverUser) && (Movie.moviesById.get(mid.substring(AppConfig2.serverUser.length())) != null)) {
                                            movieList.add(Movie.moviesById.get(mid.substring(AppConfig2.serverUser.length())));
                                            MediaLists.vodNames.add(Movie.moviesById.get(mid.substring(AppConfig2.serverUser.length())).streamId);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                Log.d("MoviesOneActivity", "onClick: "+movieList.size());

                                movieAdapter.notifyDataSetChanged();
                                movieGrid.invalidate();
                                categoryList.clearFocus();

                                Toast.makeText(MoviesOneActivity.this.getBaseContext(), MoviesOneActivity.this.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();

                                try {
                                    pageIndex = 1;
                                    totalCount = movieList.size();

                                    if (countText != null) {
                                        countText.setText(pageIndex + " / " + totalCount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {

                                // Elsewhere the key toggles: it removes the movie if its key is
                                // stored, otherwise adds it, then refreshes vodNames and the grid.
                                Vector<String> favids = favouritesStore.getVodFavourites();

                                if (favids.contains(AppConfig2.serverUser+pendingStreamId)) {
                                    favouritesStore.removeVodFavourite(AppConfig2.serverUser + pendingStreamId);
                                    Toast.makeText(MoviesOneActivity.this.getBaseContext(), MoviesOneActivity.this.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                } else {
                                    favouritesStore.addVodFavourite(AppConfig2.serverUser + pendingStreamId);
                                    Toast.makeText(MoviesOneActivity.this.getBaseContext(), MoviesOneActivity.this.getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }


                                refreshFavourites("yes");

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Every key, including handled ones, is also passed to the default handling.
        return super.onKeyDown(keyCode, event);

    }


    /**
     * Rebuilds MediaLists.vodNames from the stored favourites that Movie.moviesById still knows.
     * With "yes", compared case-insensitively, it also redraws the grid; any other value skips the
     * redraw.
     */
    public final void refreshFavourites(String isRefresh)
    {
        try {

            if (favouritesStore != null) {

                // Cleared only when the store exists; with no store vodNames keeps its old
                // contents.
                MediaLists.vodNames.clear();

                Vector<String> favids = favouritesStore.getVodFavourites();
                for (String mid: favids) {
                    try {
                        // The same prefix test as elsewhere: only keys that start with
                        // AppConfig2.serverUser and map to a known movie are kept.
                        if (mid.startsWith(AppConfig2.serverUser) && (Movie.moviesById.get(mid.substring(AppConfig2.serverUser.length())) != null)) {
                            MediaLists.vodNames.add(Movie.moviesById.get(mid.substring(AppConfig2.serverUser.length())).streamId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }



            // Callers pass "no" before the adapter and grid exist, and "yes" afterwards.
            if (isRefresh.equalsIgnoreCase("yes"))
            {
                Log.d("MoviesOneActivity", "updateFavouriteChIdsList: called... "+MediaLists.vodNames.size());

                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Replaces movieList with the entries of MediaLists.categoryEntries whose names contain the
     * query, ignoring case. An empty query returns and leaves the list as it is.
     */
    public final void filterMovies(String query) {


        if (query.length() == 0) {
            return;
        }


        movieList.clear();

        // Searches the full entry list, not only the current category. For example, the query
        // "Star" matches "star trek" and "Lone Star".
        for(Movie movie : MediaLists.categoryEntries) {
            if (movie.name.toLowerCase().contains(query.toLowerCase()))
            {
                movieList.add(movie);
            }
        }

        // The matches keep the source order; no sort preference is applied here.
        movieAdapter.notifyDataSetChanged();

        try {
            // The counter resets to "1 / matches".
            pageIndex = 1;
            totalCount = movieList.size();

            if (countText != null) {
                countText.setText(pageIndex + " / " + totalCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }






    }




    /**
     * Static entry point that opens the sort dialog on the given activity.
     */
    public static void openSortDialog(MoviesOneActivity activity) {
        activity.showSortDialog();
    }




    /**
     * Static entry point that sorts the given activity's list and redraws it when sort is true.
     */
    public static void applySorting(MoviesOneActivity activity, boolean sort) {
        activity.applySort(sort);
    }





    /**
     * Static entry point that filters the given activity's list by query.
     */
    public static void searchMovies(MoviesOneActivity activity, String query) {
        activity.filterMovies(query);
    }





    /**
     * Asks for a PIN before showing a locked group. An exact match with AppConfig2.pinCode appends
     * the group's movies to movieList and selects the first item; any other input only shows a
     * toast.
     */
    public void showLockDialog(SeriesSection movIndx) {

        try {
            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater =getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.lock_dialog, null);
            final EditText enterLockEt  =(EditText) dialogView.findViewById(R.id.lock_et);
            Button okayButton =(Button) dialogView.findViewById(R.id.lock_ok_button);
            Button cancelButton =(Button) dialogView.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okayButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // Empty input and whitespace-only input are both rejected before any
                    // comparison.
                    if (enterLockEt.getText().toString().equals("") || enterLockEt.getText().toString().trim().isEmpty()) {
                        Toast.makeText(MoviesOneActivity.this, MoviesOneActivity.this.getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        // The comparison is exact and case-sensitive, and the entered text is not
                        // trimmed.
                        if (enterLockEt.getText().toString().equals(AppConfig2.pinCode)) {

                            // Appends without sorting; callers have already cleared the list.
                            movieList.addAll(movIndx.movies);
                            movieAdapter.notifyDataSetChanged();
                            movieGrid.setSelection(0);

                            // The dialog stays open after a wrong PIN, so the user can try again.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(MoviesOneActivity.this, MoviesOneActivity.this.getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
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
     * Loads one group into movieList. All the list work happens in onPreExecute on the calling
     * thread, and onPostExecute refreshes the grid.
     */
    public class GroupLoadTask extends AsyncTask {

        public SeriesSection movIndx;

        public GroupLoadTask(SeriesSection movIndx) {
            this.movIndx = movIndx;
        }

        @Override
        public void onPreExecute() {

            // The loading indicator stays up until onPostExecute hides it.
            showLoadingIndicator();

            try {

                // The caller clears movieList first; the group's movies are appended and then
                // sorted by the stored preference.
                movieList.addAll(movIndx.movies);
                applySort(false);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public Object doInBackground(Object... position) {

            // No background work is needed because the movies are already in memory.
            return null;
        }

        @Override
        public void onPostExecute(Object resultStr) {

            try {
                // Hides the indicator, redraws, and resets the selection and counter to "1 /
                // total".
                hideLoadingIndicator();

                movieAdapter.notifyDataSetChanged();

                movieGrid.invalidate();

                movieGrid.setSelection(0);

                try {
                    totalCount = movieList.size();

                    if (countText != null) {
                        countText.setText("1 / " + totalCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                // The indicator is hidden even if the refresh throws.
                hideLoadingIndicator();
                e.printStackTrace();
            }


        }
    }



    /**
     * Same flow as GroupLoadTask, but it loads every entry from MediaLists.categoryEntries and
     * leaves both favourites mode and history mode.
     */
    public class AllMoviesLoadTask extends AsyncTask {

        @Override
        public void onPreExecute() {

            showLoadingIndicator();

            try {


                // Clearing both modes makes long clicks offer favourite toggling for the full
                // list.
                historyMode = false;
                favouritesMode = false;
                movieList.addAll(MediaLists.categoryEntries);
                applySort(false);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public Object doInBackground(Object... position) {

            // No background work is needed because the movies are already in memory.
            return null;
        }

        @Override
        public void onPostExecute(Object resultStr) {

            try {
                // Hides the indicator, redraws, and resets the selection and counter to "1 /
                // total".
                hideLoadingIndicator();

                movieAdapter.notifyDataSetChanged();

                movieGrid.invalidate();

                movieGrid.setSelection(0);

                try {
                    totalCount = movieList.size();

                    if (countText != null) {
                        countText.setText("1 / " + totalCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                hideLoadingIndicator();
                e.printStackTrace();
            }


        }
    }



    /**
     * Sorts movieList in place by the preference stored under "stb_sort_Pref_name". With refresh
     * set, it also redraws the grid and selects the first item.
     */
    public final void applySort(boolean refresh) {

        try {

            // The same preference file and key are written by showSortDialog.
            SharedPreferences prefs = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
            String restoredText = prefs.getString("stb_sort_Pref_name", "stb_sort_default");
            // The default keeps the order the list was loaded in; any value not matched below also
            // leaves it unchanged.
            if (!restoredText.equals("stb_sort_default")) {
                if (restoredText.equals("stb_sort_latest")) {

                    // Newest first: each movie's added value is parsed with the pattern below, and
                    // a pair with a null value or a parse failure compares as equal.
                    Collections.sort(movieList, new Comparator() {
                        @Override
                        public int compare(final Object object1, final Object object2) {
                            int ret = 0;
                            try {
                                final Movie movie1 = (Movie) object1;
                                final Movie movie2 = (Movie) object2;
                                if (movie1.added != null && movie2.added != null) {
                                    // The pattern is month-day-year with a 24-hour time, such as
                                    // "03-15-2021 18:30:00".
                                    SimpleDateFormat stbSortDate = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                                    ret = stbSortDate.parse(movie2.added).compareTo(stbSortDate.parse(movie1.added));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Returning 0 on failure keeps such pairs in their current relative
                            // order, since Collections.sort is stable.
                            return ret;
                        }
                    });
                } else if (restoredText.equals("stb_sort_rating")) {

                    // Compares the rating strings as text, case-insensitive and in reverse order,
                    // so "8.5" comes before "7.2".
                    Collections.sort(movieList, new Comparator() {
                        @Override
                        public int compare(final Object object1, final Object object2) {
                            int ret = 0;
                            try {
                                final Movie movie1 = (Movie) object1;
                                final Movie movie2 = (Movie) object2;
                                if (movie1.rating != null && movie2.rating != null) {
                                    ret = movie2.rating.compareToIgnoreCase(movie1.rating);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return ret;
                        }
                    });
                } else if (restoredText.equals("stb_sort_ascending")) {

                    // A to Z by name, ignoring case; a pair with a null name compares as equal.
                    Collections.sort(movieList, new Comparator() {
                        @Override
                        public int compare(final Object object1, final Object object2) {
                            int ret = 0;
                            try {
                                final Movie movie1 = (Movie) object1;
                                final Movie movie2 = (Movie) object2;
                                if (movie1.name != null && movie2.name != null) {
                                    ret = movie1.name.compareToIgnoreCase(movie2.name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return ret;
                        }
                    });
                } else if (restoredText.equals("stb_sort_descending")) {

                    // Z to A by name, ignoring case; a pair with a null name compares as equal.
                    Collections.sort(movieList, new Comparator() {
                        @Override
                        public int compare(final Object object1, final Object object2) {
                            int ret = 0;
                            try {
                                final Movie movie1 = (Movie) object1;
                                final Movie movie2 = (Movie) object2;
                                if (movie1.name != null && movie2.name != null) {
                                    ret = movie2.name.compareToIgnoreCase(movie1.name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return ret;
                        }
                    });
                }

            }

            // applySort(false) is used during loads that redraw afterwards; the sort dialog passes
            // true.
            if (refresh) {
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                movieGrid.setSelection(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps the base context with LocaleHelper.wrap before the activity uses it.
     */
    @Override
    public void attachBaseContext(Context newBase){
        super.attachBaseContext(LocaleHelper.wrap(newBase));


    }
    /**
     * Flags destruction so the clock Runnable stops reposting itself.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Hides the loading view; a layout without it throws, and the catch logs the error.
     */
    public void hideLoadingIndicator() {
        try {

            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for search text in a TV or phone dialog and passes non-blank input to filterMovies.
     */
    public void showSearchDialog() {

        try {
            final Dialog dialog = new Dialog(this);
            View dialogView;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialogView = getLayoutInflater().inflate(R.layout.vod_search_dialog_tv, null);
            } else {
                dialogView = getLayoutInflater().inflate(R.layout.vod_search_dialog, null);
            }
            final EditText searchField  =(EditText) dialogView.findViewById(R.id.search_et);
            Button okayButton =(Button) dialogView.findViewById(R.id.search_ok_button);
            Button cancelButton =(Button) dialogView.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okayButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Blank or whitespace-only input shows a toast and keeps the dialog open.
                    if (searchField != null && searchField.getText().toString().trim().isEmpty()) {
                        Toast.makeText(MoviesOneActivity.this, MoviesOneActivity.this.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }


                        // The untrimmed text is passed on; filterMovies matches it as a substring,
                        // ignoring case.
                        searchMovies(MoviesOneActivity.this, searchField.getText().toString());

                    }

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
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
     * Shows the loading view that hideLoadingIndicator hides.
     */
    public void showLoadingIndicator() {
        try {

            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows five checkboxes that act as one choice: ticking one unticks the rest and commits that
     * sort preference. Every option except the default also re-sorts the grid at once.
     */
    public final void showSortDialog() {
        try {
            final Dialog sortDialog = new Dialog(MoviesOneActivity.this,android.R.style.Theme_Holo_Dialog);
            sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Uses the TV or phone dialog layout, with the same device check as the activity
            // layout.
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                sortDialog.setContentView(R.layout.sort_option_dialog_tv);
            } else {
                sortDialog.setContentView(R.layout.sort_option_dialog);
            }
            sortDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                sortDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final CheckBox p1CB = (CheckBox) sortDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2CB = (CheckBox) sortDialog.findViewById(R.id.p2_checkbox);
            final CheckBox p3CB = (CheckBox) sortDialog.findViewById(R.id.p3_checkbox);
            final CheckBox p4CB = (CheckBox) sortDialog.findViewById(R.id.p4_checkbox);
            final CheckBox p5CB = (CheckBox) sortDialog.findViewById(R.id.p5_checkbox);
            SharedPreferences prefs = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
            String stb_sort_pref = prefs.getString("stb_sort_Pref_name", "stb_sort_default");
            Log.d("MoviesOneActivity","=>: "+stb_sort_pref);
            // Ticks the box for the stored preference so the dialog opens showing the current
            // choice.
            if (stb_sort_pref.equals("stb_sort_default")) {
                p1CB.setChecked(true);
            } else if (stb_sort_pref.equals("stb_sort_latest")) {
                p2CB.setChecked(true);
            } else if (stb_sort_pref.equals("stb_sort_rating")) {
                p3CB.setChecked(true);
            } else if (stb_sort_pref.equals("stb_sort_ascending")) {
                p4CB.setChecked(true);
            } else if (stb_sort_pref.equals("stb_sort_descending")) {
                p5CB.setChecked(true);
            }

            // Default: the preference is stored but the list is not re-sorted, since applySort
            // leaves the default order untouched; the loaded order returns on the next load.
            p1CB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    p2CB.setChecked(false);
                    p3CB.setChecked(false);
                    p4CB.setChecked(false);
                    p5CB.setChecked(false);
                    SharedPreferences prefs = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_default");
                    // commit writes synchronously, so applySort in the other handlers reads the
                    // new value immediately afterwards.
                    editor.commit();

                }
            });
            p2CB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    p1CB.setChecked(false);
                    p3CB.setChecked(false);
                    p4CB.setChecked(false);
                    p5CB.setChecked(false);
                    SharedPreferences prefs = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_latest");
                    editor.commit();
                    // Re-sorts the shown list and jumps to the first item.
                    applySorting(MoviesOneActivity.this, true);

                }
            });
            p3CB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    p1CB.setChecked(false);
                    p2CB.setChecked(false);
                    p4CB.setChecked(false);
                    p5CB.setChecked(false);
                    SharedPreferences prefs = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_rating");
                    editor.commit();
                    // Re-sorts the shown list by rating and jumps to the first item.
                    applySorting(MoviesOneActivity.this, true);

                }
            });
            p4CB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    p1CB.setChecked(false);
                    p2CB.setChecked(false);
                    p3CB.setChecked(false);
                    p5CB.setChecked(false);
                    SharedPreferences prefs = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_ascending");
                    editor.commit();
                    // Re-sorts the shown list by name, A to Z, and jumps to the first item.
                    applySorting(MoviesOneActivity.this, true);

                }
            });
            p5CB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    p1CB.setChecked(false);
                    p2CB.setChecked(false);
                    p3CB.setChecked(false);
                    p4CB.setChecked(false);
                    SharedPreferences prefs = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_descending");
                    editor.commit();
                    // Re-sorts the shown list by name, Z to A, and jumps to the first item.
                    applySorting(MoviesOneActivity.this, true);

                }
            });
            // Cancellable, so Back or an outside tap closes it without changing the stored choice.
            sortDialog.setCancelable(true);
            sortDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Queues the debounced info request for the selected movie, creating the activity's request
     * queue if needed. The response goes to MovieInfoResponseListener with the movie's name, and
     * errors go to MoviesOneErrorListener.
     */
    public static void requestVodInfo(MoviesOneActivity mainActivity, String movieName)
    {
        if (mainActivity.requestQueue == null)
        {
            mainActivity.requestQueue = Volley.newRequestQueue(mainActivity);
        }

        // Method 1 is Volley's POST; the URL is the same endpoint that openMovieDetails uses.
        MoviesOneRequest request2 = new MoviesOneRequest(mainActivity, 1, AppConfig2.serverUser+AppConfig2.apiPathBackup, new MovieInfoResponseListener(mainActivity, movieName), new MoviesOneErrorListener(mainActivity));
        // 9000 ms timeout with one retry at the same timeout, and no caching, as in
        // openMovieDetails.
        request2.setRetryPolicy(new DefaultRetryPolicy(9000, 1, 1.0F));
        request2.setShouldCache(false);
        mainActivity.requestQueue.add(request2);
    }

}
