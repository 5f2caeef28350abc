/*
 * Lets the user choose which live, movie and series categories to hide, storing each hidden
 * category as a prefixed name in one of three tables. onCreate picks a layout and reads cached
 * live categories, or fetches them by a form POST when the cache is empty. It then requests movie
 * categories. Responses fill shared Vector fields that initAdapters binds to three checkbox lists.
 * Tapping a row hides or shows one category, and tapping a section header either hides the whole
 * section through a background task or empties its table. requestParams is rebuilt before each
 * request, and the live request reads it only when Volley builds the body, so it must be filled
 * before that request is queued.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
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
import app.ui.CategoryListener;
import app.ui.CategoryListListener2;
import app.ui.HideCatErrorHandler;
import app.ui.HideCatErrorListener;
import app.ui.HideCatRequest;
import app.ui.HideCatRequest2;
import app.adapters.CategoryCheckAdapter;
import app.model.CategoryNode;
import app.storage.CategoryDatabase2;
import app.storage.PlayerCategoryDatabase;
import app.storage.RecentChannelStore;
import app.util.LocaleHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity holding the category lists, their adapters and the section header checkboxes. Each
 * header checkbox is checked when its table holds no hidden names.
 */
public class HideCatActivity extends AppCompatActivity {

    /**
     * Static entry point that prepares the series request on the given activity. It shows the
     * player connecting indicator, replaces the activity's requestParams with the three form
     * fields, and queues a HideCatRequest2 whose success and error handlers are built with that
     * same activity. A new RequestQueue is created on each call. The retry policy gives a 10000 ms
     * timeout, one retry and backoff multiplier 1.0, so in Volley the retry may wait 10000 + 10000
     * × 1.0 = 20000 ms.
     */
    public static void loadSeriesCategories(HideCatActivity hideCatActivity) {
        hideCatActivity.showConnectingIndicator();
        hideCatActivity.requestParams = new HashMap<>();
        hideCatActivity.requestParams.clear();
        hideCatActivity.requestParams.put("username", AppConfig2.portalKey);
        hideCatActivity.requestParams.put("password", AppConfig2.deviceId);
        hideCatActivity.requestParams.put("action", "get_series_categories");
        RequestQueue newRequestQueue = Volley.newRequestQueue(hideCatActivity);
        HideCatRequest2 hideCatRequest2 = new HideCatRequest2(hideCatActivity, 1, AppConfig2.serverUser + AppConfig2.apiPathSecondary, new CategoryListListener2(hideCatActivity), new HideCatErrorHandler(hideCatActivity));
        hideCatRequest2.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        hideCatRequest2.setShouldCache(false);
        newRequestQueue.add(hideCatRequest2);
    }

    /**
     * Live category names in display order, filled in onCreate from the cache or by
     * loadLiveCategories. It is handed to tvAdapter and iterated by LiveRefreshTask on a worker
     * thread.
     */
    public Vector<String> tvCategories = new Vector<>();
    public RelativeLayout topRelativeLayout;
    /**
     * Movie category names backing vodAdapter and copied into movieptable by MoviesRefreshTask.
     * onCreate empties it before any loading starts.
     */
    public Vector<String> vodCategories = new Vector<>();
    /**
     * Series category names backing seriesAdapter and copied into seriesptable by
     * SeriesRefreshTask.
     */
    public Vector<String> seriesCategories = new Vector<>();
    public ListView tvListView, moviesListView, seriesListView;
    public LinearLayout tvCatLayout, vodCatLayout, seriesCatLayout;
    /**
     * Section header checkboxes: checked means that section's table is empty, so nothing in it is
     * hidden.
     */
    public CheckBox tvCheckBox, vodCheckBox, seriesCheckBox;
    /**
     * Built only in initAdapters and null until then, which is why the header handlers and refresh
     * tasks test them before touching a table.
     */
    public CategoryCheckAdapter tvAdapter, vodAdapter, seriesAdapter;
    public DisplayMetrics displayMetrics;
    /**
     * Read from the R.bool.isTablet resource. Together with the TV check it picks both the screen
     * layout and the list row layout.
     */
    public boolean isTablet;
    public CategoryDatabase2 dbHelper;
    /**
     * Form fields for the next request. Each loader replaces this with a new map, and the live
     * request's getParams reads it when sent.
     */
    public HashMap<String, String> requestParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("HideCatActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        UiModeManager um =
                (UiModeManager) getSystemService(UI_MODE_SERVICE);
        int resourceId;
        // The TV check comes first, so a TV that also reports the tablet resource still gets the
        // TV layout. Only non-TV devices fall through to the tablet or mobile layout.
        if (HomeActivity.isTvDevice(um, displayMetrics.densityDpi))
            resourceId = R.layout.activity_hide_cat_tv;
        else if (isTablet) {
            resourceId = R.layout.activity_hide_cat;
        } else {
            resourceId = R.layout.activity_hide_cat_mobile;
        }
        setContentView(resourceId);
        // Both branches keep the screen on and go fullscreen. Only tablets also hide the action
        // bar and the system UI through HomeActivity.hideSystemUi.
        if (isTablet) {
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().getDecorView().setSystemUiVisibility(View.GONE);

            // getActionBar returns the platform action bar, which can be null under an AppCompat
            // theme, hence the null check.
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();

            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topRelativeLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Loads the background drawable through Glide into a custom target. The settings
            // background colour fills the layout while loading and when loading fails, and the
            // loaded drawable replaces it once ready.
            Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).into(new CustomTarget() {
                @Override
                public void onLoadCleared(Drawable a2) {
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onResourceReady(Object obj, Transition transition) {
                    topRelativeLayout.setBackground((Drawable) obj);
                }
            });
        } catch (Exception e) {
            // Fallback for an exception thrown while setting up the load, giving the same plain
            // colour as the load-failed path.
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        // Category cache read below, separate from the PlayerCategoryDatabase tables that hold
        // hidden names.
        dbHelper = new CategoryDatabase2(this);
        tvCatLayout = (LinearLayout) findViewById(R.id.man_tv_cat_layout);
        vodCatLayout = (LinearLayout) findViewById(R.id.man_vod_cat_layout);
        seriesCatLayout = (LinearLayout) findViewById(R.id.man_series_cat_layout);
        // The three section headers start invisible and are revealed only at the end of
        // initAdapters, once their lists have adapters.
        tvCatLayout.setVisibility(View.INVISIBLE);
        vodCatLayout.setVisibility(View.INVISIBLE);
        seriesCatLayout.setVisibility(View.INVISIBLE);
        tvCheckBox = (CheckBox) findViewById(R.id.cat_tv_checkbox);
        vodCheckBox = (CheckBox) findViewById(R.id.cat_vod_checkbox);
        seriesCheckBox = (CheckBox) findViewById(R.id.cat_series_checkbox);
        // Live header tap. When checked (nothing hidden), it unchecks and runs LiveRefreshTask to
        // hide every live category. When unchecked, it checks and empties catptable, unhiding
        // everything, then redraws the list. The table is cleared only once tvListView and
        // tvAdapter exist; before initAdapters the checkbox flips but the table is left as is.
        tvCatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvCheckBox.isChecked()) {
                    tvCheckBox.setChecked(false);
                    // The task ignores its parameters, so an empty array is passed.
                    LiveRefreshTask _LiveRefreshTask = new LiveRefreshTask();
                    _LiveRefreshTask.execute(new String[0]);
                } else {
                    tvCheckBox.setChecked(true);
                    if (tvListView != null && tvAdapter != null) {
                        // A fresh database helper is made for each tap and is not kept after the
                        // handler returns.
                        PlayerCategoryDatabase tempDbHelper = new PlayerCategoryDatabase(HideCatActivity.this);
                        tempDbHelper.clearTable("catptable");
                        tvAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Same toggle as the live header, applied to movieptable through MoviesRefreshTask and
        // vodAdapter.
        vodCatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vodCheckBox.isChecked()) {
                    vodCheckBox.setChecked(false);
                    MoviesRefreshTask _MoviesRefreshTask = new MoviesRefreshTask();
                    _MoviesRefreshTask.execute(new String[0]);
                } else {
                    vodCheckBox.setChecked(true);
                    if (moviesListView != null && vodAdapter != null) {
                        PlayerCategoryDatabase tempDbHelper = new PlayerCategoryDatabase(HideCatActivity.this);
                        tempDbHelper.clearTable("movieptable");
                        vodAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Same toggle for series, using seriesptable, SeriesRefreshTask and seriesAdapter.
        seriesCatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seriesCheckBox.isChecked()) {
                    seriesCheckBox.setChecked(false);
                    SeriesRefreshTask _SeriesRefreshTask = new SeriesRefreshTask();
                    _SeriesRefreshTask.execute(new String[0]);
                } else {
                    seriesCheckBox.setChecked(true);
                    if (seriesListView != null && seriesAdapter != null) {
                        PlayerCategoryDatabase tempDbHelper = new PlayerCategoryDatabase(HideCatActivity.this);
                        tempDbHelper.clearTable("seriesptable");
                        seriesAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        tvListView = (ListView) findViewById(R.id.tv_list_is);
        moviesListView = (ListView) findViewById(R.id.movies_list_is);
        seriesListView = (ListView) findViewById(R.id.tvseries_list_is);
        // Sets the D-pad focus order between the three columns: live, then movies, then series
        // going right, and the reverse going left.
        tvListView.setNextFocusRightId(R.id.movies_list_is);
        moviesListView.setNextFocusRightId(R.id.tvseries_list_is);
        seriesListView.setNextFocusLeftId(R.id.movies_list_is);
        moviesListView.setNextFocusLeftId(R.id.tv_list_is);
        // Empties the shared lists so the loaders start from nothing.
        tvCategories.clear();
        vodCategories.clear();
        seriesCategories.clear();

        Log.d("HideCatActivity", "onCreate: load player categories");
        try {
            // Reads cached live categories for the current serverPass, sorted ascending by
            // position. For example, positions 3 and 1 give 3 − 1 = 2 > 0, so the position-1 entry
            // sorts first.
            Vector<CategoryNode> tempTvCategories = dbHelper.getCategories(AppConfig2.serverPass);
            Collections.sort(tempTvCategories, new Comparator<CategoryNode>() {
                @Override
                public int compare(CategoryNode categoryNode, CategoryNode t1) {
                    return categoryNode.position - t1.position;
                }
            });
            // An empty cache means a network fetch. requestParams is filled here because
            // loadLiveCategories does not set it, and its response handler then calls
            // loadVodCategories. A non-empty cache skips the live request and goes straight to the
            // movie request.
            if (tempTvCategories.isEmpty()) {
                requestParams = new HashMap<>();
                requestParams.clear();
                requestParams.put("username", AppConfig2.portalKey);
                requestParams.put("password", AppConfig2.deviceId);
                requestParams.put("action", "get_live_categories");
                loadLiveCategories();
            } else {
                // Favourite and History entries are kept out of the hideable list. Names fetched
                // by loadLiveCategories are not filtered this way.
                for (CategoryNode categoryNode : tempTvCategories) {
                    if (categoryNode.categoryName.equals("Favourite"))
                        continue;
                    if (categoryNode.categoryName.equals("History"))
                        continue;
                    tvCategories.add(categoryNode.categoryName);
                }
                loadVodCategories();
            }
        } catch (Exception e) {
            // An exception before either loader call is only printed, and then no category request
            // is made.
            e.printStackTrace();
        }

        // Each header checkbox is set checked only when its table holds no hidden names; otherwise
        // it keeps the state it already had.
        PlayerCategoryDatabase tempDbHelper = new PlayerCategoryDatabase(HideCatActivity.this);
        // The same getTvCategories call reads all three tables, with the table name choosing which
        // one.
        Vector<String> hideTvCategories = tempDbHelper.getTvCategories("catptable");
        Vector<String> hideMoviesCategories = tempDbHelper.getTvCategories("movieptable");
        Vector<String> hideSeriesCategories = tempDbHelper.getTvCategories("seriesptable");
        if (hideTvCategories.isEmpty())
            tvCheckBox.setChecked(true);
        if (hideMoviesCategories.isEmpty())
            vodCheckBox.setChecked(true);
        if (hideSeriesCategories.isEmpty())
            seriesCheckBox.setChecked(true);


        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // True when either the navigation bar or the status bar has become visible.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 ||
                        (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 2000);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // On pause, opens the recent-channel store and, if it opens and reports a non-null
            // category id, deletes the row with pk_id 1 from recentChannel. Errors are printed
            // rather than thrown, so a store failure does not escape onPause.
            RecentChannelStore dbHelper = new RecentChannelStore(this);
            boolean openDatabase = dbHelper.openDatabase();
            if (openDatabase) {
                String mChannelCatNode = dbHelper.getCategoryId();
                if (mChannelCatNode != null)
                    dbHelper.database.execSQL("DELETE FROM recentChannel WHERE pk_id=1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Load Live Categories
    public final void loadLiveCategories() {
        // Sends a form-encoded POST to serverUser + apiPathTertiary with whatever requestParams
        // holds when Volley builds the body. The caller must set the action first, as onCreate
        // does.
        RequestQueue newRequestQueue = Volley.newRequestQueue(HideCatActivity.this);
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig2.serverUser + AppConfig2.apiPathTertiary, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String myResponse = (String) response;
                try {
                    // Clearing first keeps a repeated response from duplicating names. The
                    // response must be a JSON array of objects, each with category_name. The movie
                    // request starts only after every element parses; a parse error stops the
                    // chain and may leave tvCategories partly filled.
                    tvCategories.clear();
                    JSONArray myResponseJsonArray = new JSONArray(myResponse);
                    for (int i = 0; i < myResponseJsonArray.length(); i++) {
                        JSONObject myObject = myResponseJsonArray.getJSONObject(i);
                        tvCategories.add(myObject.getString("category_name"));
                    }
                    loadVodCategories();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A network error is only logged, so on this path the movie request is never made.
            @Override
            public void onErrorResponse(VolleyError error) {
                //This code is executed if there is an error.
                Log.d("mylog", "Volley error : " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // With no requestParams the request sends no form body, since Volley encodes
                // params only when they are non-null and non-empty.
                if (requestParams == null) return null;

                // Copies the entries as they stand when the body is built, so a later replacement
                // of the field does not change a body already built.
                Map<String, String> params = new HashMap<>();
                for (String key: requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }

                return params;
            }
        };
        // Same 10000 ms timeout and single retry as the other category requests. Caching is off,
        // so each visit asks the server again.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        request.setShouldCache(false);
        newRequestQueue.add(request);
    }

    // Load Vod Categories
    public final void loadVodCategories() {
        // Starts the movie-category request. It shows the player connecting indicator, replaces
        // requestParams with the get_vod_categories fields, and queues a HideCatRequest whose
        // success and error listeners take this activity. It is called from onCreate when cached
        // live categories exist, and from the live response handler.
        showConnectingIndicator();
        requestParams = new HashMap<>();
        requestParams.clear();
        requestParams.put("username", AppConfig2.portalKey);
        requestParams.put("password", AppConfig2.deviceId);
        requestParams.put("action", "get_vod_categories");
        RequestQueue newRequestQueue = Volley.newRequestQueue(HideCatActivity.this);
        HideCatRequest request = new HideCatRequest(HideCatActivity.this, 1, AppConfig2.serverUser + AppConfig2.apiPathTertiary, new CategoryListener(HideCatActivity.this), new HideCatErrorListener(HideCatActivity.this));
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        request.setShouldCache(false);
        newRequestQueue.add(request);
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context with LocaleHelper before the activity uses it, so resources
        // resolve through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows a long toast but still passes the event to the superclass, so normal back
        // handling is kept.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(this, "Please Restart Application To Update Changes...", Toast.LENGTH_LONG).show();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides connecting_indicator_player, the view the loaders show; a missing view is caught and
     * printed. The refresh tasks use a different view, connecting_indicator.
     */
    public void hideConnectingIndicator() {
        try {
            findViewById(R.id.connecting_indicator_player).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each list to a CategoryCheckAdapter over its shared Vector, using the same TV, tablet
     * or mobile choice as onCreate to pick the row layout. It also installs row-tap handlers that
     * hide or unhide one category. It ends by revealing the three section headers, so an exception
     * partway leaves them invisible.
     */
    public final void initAdapters() {
        try {
            // One database helper is shared by all three row handlers below.
            PlayerCategoryDatabase tempDbHelper = new PlayerCategoryDatabase(HideCatActivity.this);

            // Tv Categories
            UiModeManager um =
                    (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(um, displayMetrics.densityDpi))
                tvAdapter = new CategoryCheckAdapter(HideCatActivity.this, R.layout.text_item24_tv, tvCategories, "live");
            else if (isTablet)
                tvAdapter = new CategoryCheckAdapter(HideCatActivity.this, R.layout.text_item24, tvCategories, "live");
            else
                tvAdapter = new CategoryCheckAdapter(HideCatActivity.this, R.layout.text_item24_mobile, tvCategories, "live");
            tvListView.setAdapter(tvAdapter);
            // A row tap reads the row's own checkbox. Checked (shown) becomes hidden: it inserts
            // serverPass + name into catptable and unchecks the live header. Unchecked becomes
            // shown: it deletes that key. With a prefix p and a name News the key is pNews.
            // Unhiding a row never re-checks the header, even when the table becomes empty.
            tvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Toggle the blocked state of the category
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cat_checkbox);
                        if (checkBox.isChecked()) {
                            Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                            checkBox.setChecked(false);
                            tvCheckBox.setChecked(false);
                            tempDbHelper.insertCategory(AppConfig2.serverPass + checkBox.getText().toString(), "catptable");
                        } else {
                            Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                            checkBox.setChecked(true);
                            tempDbHelper.deleteCategory(AppConfig2.serverPass + checkBox.getText().toString(), "catptable");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Vod Categories
            if (HomeActivity.isTvDevice(um, displayMetrics.densityDpi))
                vodAdapter = new CategoryCheckAdapter(HideCatActivity.this, R.layout.text_item24_tv, vodCategories, "vod");
            else if (isTablet)
                vodAdapter = new CategoryCheckAdapter(HideCatActivity.this, R.layout.text_item24, vodCategories, "vod");
            else
                vodAdapter = new CategoryCheckAdapter(HideCatActivity.this, R.layout.text_item24_mobile, vodCategories, "vod");
            moviesListView.setAdapter(vodAdapter);
            // Same toggle for movie rows, against movieptable and vodCheckBox.
            moviesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Toggle the blocked state of the category
                        CheckBox checkBox = view.findViewById(R.id.cat_checkbox);
                        if (checkBox.isChecked()) {
                            Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                            checkBox.setChecked(false);
                            vodCheckBox.setChecked(false);
                            tempDbHelper.insertCategory(AppConfig2.serverPass + checkBox.getText().toString(), "movieptable");
                        } else {
                            Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                            checkBox.setChecked(true);
                            tempDbHelper.deleteCategory(AppConfig2.serverPass + checkBox.getText().toString(), "movieptable");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Series Categories
            if (HomeActivity.isTvDevice(um, displayMetrics.densityDpi))
                seriesAdapter = new CategoryCheckAdapter(HideCatActivity.this, R.layout.text_item24_tv, seriesCategories, "series");
            else if (isTablet)
                seriesAdapter = new CategoryCheckAdapter(HideCatActivity.this, R.layout.text_item24, seriesCategories, "series");
            else
                seriesAdapter = new CategoryCheckAdapter(HideCatActivity.this, R.layout.text_item24_mobile, seriesCategories, "series");
            seriesListView.setAdapter(seriesAdapter);
            // Same toggle for series rows, against seriesptable and seriesCheckBox.
            seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Toggle the blocked state of the category
                        CheckBox checkBox = view.findViewById(R.id.cat_checkbox);
                        if (checkBox.isChecked()) {
                            Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                            checkBox.setChecked(false);
                            seriesCheckBox.setChecked(false);
                            tempDbHelper.insertCategory(AppConfig2.serverPass + checkBox.getText().toString(), "seriesptable");
                        } else {
                            Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                            checkBox.setChecked(true);
                            tempDbHelper.deleteCategory(AppConfig2.serverPass + checkBox.getText().toString(), "seriesptable");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The headers are shown only now that every adapter exists, so their tap handlers find
            // non-null lists and adapters.
            tvCatLayout.setVisibility(View.VISIBLE);
            vodCatLayout.setVisibility(View.VISIBLE);
            seriesCatLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of hideConnectingIndicator for connecting_indicator_player.
     */
    public void showConnectingIndicator() {
        try {
            findViewById(R.id.connecting_indicator_player).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Blocks every live category by refilling its table, then refreshes the list.
     */
    public class LiveRefreshTask extends AsyncTask {
        /**
         * Runs off the main thread. If the list or adapter is not built yet, it returns at once
         * and the table is untouched. Otherwise it empties catptable and inserts serverPass + name
         * for each live category, so an empty tvCategories leaves the table empty. The returned
         * string is not used by onPostExecute.
         */
        @Override
        public Object doInBackground(Object[] params) {
            try {
                if (tvListView == null || tvAdapter == null)
                    return "";
                PlayerCategoryDatabase tempDbHelper = new PlayerCategoryDatabase(HideCatActivity.this);
                tempDbHelper.clearTable("catptable");
                if (tvCategories == null || tvCategories.isEmpty()) {
                    return "";
                }
                for (String category : tvCategories) {
                    tempDbHelper.insertCategory(AppConfig2.serverPass + category, "catptable");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * On the main thread, asks the live list to redraw, then hides the connecting_indicator
         * shown by onPreExecute.
         */
        @Override
        public void onPostExecute(Object result) {
            try {
                tvAdapter.notifyDataSetChanged();
                HideCatActivity.this.findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows connecting_indicator before the background rewrite of catptable starts.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            HideCatActivity.this.findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blocks every movie category by refilling its table, then refreshes the list.
     */
    public class MoviesRefreshTask extends AsyncTask {
        /**
         * Movie counterpart of the live task's background step, working on movieptable and
         * vodCategories with the same early returns.
         */
        @Override
        public Object doInBackground(Object[] params) {
            try {
                if (moviesListView == null || vodAdapter == null)
                    return "";
                PlayerCategoryDatabase tempDbHelper = new PlayerCategoryDatabase(HideCatActivity.this);
                tempDbHelper.clearTable("movieptable");
                if (vodCategories == null || vodCategories.isEmpty()) {
                    return "";
                }
                for (String category : vodCategories) {
                    tempDbHelper.insertCategory(AppConfig2.serverPass + category, "movieptable");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Redraws the movie list and hides connecting_indicator once the movie table is rewritten.
         */
        @Override
        public void onPostExecute(Object result) {
           try {
                vodAdapter.notifyDataSetChanged();
                HideCatActivity.this.findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows connecting_indicator while the movie table is rewritten.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            HideCatActivity.this.findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blocks every series category by refilling its table, then refreshes the list.
     */
    public class SeriesRefreshTask extends AsyncTask {
        /**
         * Series counterpart of the live task's background step, working on seriesptable and
         * seriesCategories with the same early returns.
         */
        @Override
        public Object doInBackground(Object[] params) {
            try {
                if (seriesListView == null || seriesAdapter == null)
                    return "";
                PlayerCategoryDatabase tempDbHelper = new PlayerCategoryDatabase(HideCatActivity.this);
                tempDbHelper.clearTable("seriesptable");
                if (seriesCategories == null || seriesCategories.isEmpty()) {
                    return "";
                }
                for (String category : seriesCategories) {
                    tempDbHelper.insertCategory(AppConfig2.serverPass + category, "seriesptable");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Redraws the series list and hides connecting_indicator once the series table is
         * rewritten.
         */
        @Override
        public void onPostExecute(Object result) {
            try {
                seriesAdapter.notifyDataSetChanged();
                HideCatActivity.this.findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows connecting_indicator while the series table is rewritten.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            HideCatActivity.this.findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }
    }
}
