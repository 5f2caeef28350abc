/*
 * Shows the detail screen for one series. The poster, title, year and rating come from the
 * launching Intent's extras, and the seasons and episodes are then fetched from the server with a
 * Volley POST. onCreate fills the header views and builds requestParams before it calls
 * loadSeriesInfo, because that request's getParams copies that map into the form body. The
 * response is parsed into the shared MediaLists.itemsById map, one ItemDetail per season, and the
 * seasons list and the first season's episode list are built from it. Clicks on both lists go to
 * SeasonClickListener2 and EpisodeClickListener2 through a Holder wrapping this activity, and
 * addCurrentToFavorites records the series in HistoryDb.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.ui.AppConfig2;
import app.ui.EpisodeClickListener2;
import app.ui.MediaLists;
import app.ui.SeasonClickListener2;
import app.util.LocaleHelper;
import app.adapters.MobileEpisodeAdapter;
import app.adapters.MobileSeasonAdapter;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.model.Episode;
import app.model.ItemDetail;
import app.model.Season;

import com.playsupremetvapk.live.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvSeriesMobileDetailActivity extends AppCompatActivity {

    /**
     * Read from the R.bool.isTablet resource in onCreate; it selects the window setup and decides
     * whether the system UI is hidden again after it reappears.
     */
    public boolean isTablet;
    public ListView seasonsList;
    public ListView episodesList;
    public String username;
    public String password;
    /**
     * Form fields for the series-info POST; built in onCreate before loadSeriesInfo runs, and
     * copied into a fresh map by the request's getParams.
     */
    public HashMap<String, String> requestParams;
    public ImageView posterView;
    public TextView titleText;
    public TextView yearText;
    public RatingBar ratingBar;
    public String seriesName;
    public String seriesImage = "";
    public String seriesRating = "";
    public String releaseDate = "";
    public RelativeLayout topLayout;
    /**
     * Holds the episodes of the selected season; the same Vector is handed to
     * MobileEpisodeAdapter, so it is cleared and refilled in place rather than replaced.
     */
    public Vector<Episode> episodes = new Vector<>();
    public MobileEpisodeAdapter episodesAdapter;
    /**
     * Static, so the first instance creates it and later instances in the same process reuse it.
     */
    public static FavouritesDb favouritesDb;
    public HistoryDb favorites;
    public String selectedText;
    public String seriesStreamId = "";
    /**
     * Key of the season whose episodes are shown; set while loadSeriesInfo handles the response.
     */
    public int selectedSeason;
    public Vector<Season> seasons = new Vector<>();
    /**
     * Set true before walking the season keys so that only the first key visited sets
     * selectedSeason.
     */
    public boolean isFirstSeason;

    @Override
    public void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity, including the strings and colours used below,
        // goes through the context returned by LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the result; no request code is acted on.
        Log.d("MoviesVivaDramaDetailAc", "onActivityResult req=" + requestCode + ", res=" + resultCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        setContentView(R.layout.activity_tv_series_mobile_detail);
        Log.d("MoviesVivaDramaDetailAc", "onCreate: movies viva drama detail actiivty");
        // Both branches keep the screen on and go full screen; only the tablet branch also hides
        // the action bar and the system UI.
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
        ImageView back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    TvSeriesMobileDetailActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        new Handler().postDelayed(new Runnable() {
            public void run() {
            }
        }, 1000);
        this.favorites = new HistoryDb(this);
        this.username = AppConfig2.portalKey;
        this.password = AppConfig2.deviceId;
        // getExtras() is dereferenced directly, so the launching Intent must carry these extras;
        // getString returns null for any key that is absent.
        this.seriesName = getIntent().getExtras().getString("seriesName");
        this.seriesImage = getIntent().getExtras().getString("seriesImage");
        this.releaseDate = getIntent().getExtras().getString("releaseDate");
        this.seriesRating = getIntent().getExtras().getString("seriesRating");
        this.seriesStreamId = getIntent().getExtras().getString("series_stream_id");
        this.seasonsList = (ListView) findViewById(R.id.seasons_lv);
        this.episodesList = (ListView) findViewById(R.id.episodes_lv);
        this.posterView = (ImageView) findViewById(R.id.poster);
        this.titleText = (TextView) findViewById(R.id.movie_name_is);
        this.ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        this.yearText = (TextView) findViewById(R.id.year);
        try {
            // A null or empty image URL shows the placeholder drawable alone; otherwise the
            // placeholder shows until the URL loads.
            if (this.seriesImage == null || this.seriesImage.isEmpty()) {
                Glide.with(this).load(Integer.valueOf(R.drawable.placeholderblue1)).into(this.posterView);
            } else {
                ((RequestBuilder) Glide.with(this).load(this.seriesImage).placeholder(R.drawable.placeholderblue1)).into(this.posterView);
            }
            this.titleText.setText(this.seriesName);
            this.yearText.setText(this.releaseDate);
            try {
                // A rating of null, the text "null", an empty string or "N/A" sets zero stars. A
                // numeric rating is halved, so "8.4" becomes 4.2. Non-numeric text makes
                // parseFloat throw, and the inner catch leaves the bar as it was.
                if (!(this.seriesRating == null || "null".equals(this.seriesRating) || this.seriesRating.isEmpty())) {
                    if (!this.seriesRating.equalsIgnoreCase("N/A")) {
                        float rating = Float.parseFloat(this.seriesRating) / 2.0f;
                        Log.d("MoviesVivaDramaDetailAc", "onCreateView: " + rating);
                        this.ratingBar.setRating(rating);
                    } else {
                        this.ratingBar.setRating(0.0f);
                    }
                } else {
                    this.ratingBar.setRating(0.0f);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created only when no earlier instance has set the static field.
        if (favouritesDb == null) {
            favouritesDb = new FavouritesDb(this);
        }
        try {
            // itemsById is shared static state, so it is cleared before the request to keep a
            // previously opened series' seasons out of the lists built from the response.
            MediaLists.itemsById.clear();
            this.requestParams = new HashMap();
            this.requestParams.clear();
            this.requestParams.put("username", this.username);
            this.requestParams.put("password", this.password);
            this.requestParams.put("action", "get_series_info");
            this.requestParams.put("series_id", this.seriesStreamId);
            loadSeriesInfo();
        } catch (Exception e22) {
            e22.printStackTrace();
        }
        try {
            this.topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Only a null URL gets the plain background colour here; an empty string still goes to
            // Glide and ends in onLoadFailed.
            if (this.seriesImage == null) {
                this.topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            } else {
                ((RequestBuilder) ((RequestBuilder) Glide.with(this).load(this.seriesImage).override(3, 5)).centerCrop()).into(new CustomTarget() {

                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        Drawable drawable = (Drawable) resource;

                        TvSeriesMobileDetailActivity.this.topLayout.setBackground(drawable);

                    }

                    @Override
                    public void onLoadStarted(Drawable drawable) {
                        // The plain colour shows while the image loads and stays if it fails.
                        TvSeriesMobileDetailActivity.this.topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileDetailActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        TvSeriesMobileDetailActivity.this.topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileDetailActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }
                });
            }
        } catch (Exception e3) {
            // If findViewById returned null, topLayout is still null here and this line throws
            // outside any catch.
            this.topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e3.printStackTrace();
        }
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {
                // Fires when either bit 4 or bit 2 of the new visibility is clear; after two
                // seconds tablets hide the system UI again, and phones do nothing.
                if ((visibility & 4) == 0 || (visibility & 2) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (TvSeriesMobileDetailActivity.this.isTablet) {
                                HomeActivity.hideSystemUi(TvSeriesMobileDetailActivity.this);
                            }
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * A new RequestQueue is created on each call. The response handler runs on the main thread,
     * because it writes the views and adapters directly.
     */
    public final void loadSeriesInfo() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Request seriesInfoRequest = new StringRequest(Request.Method.POST, AppConfig2.serverUser + AppConfig2.apiPathTertiary, new Response.Listener() {
            @Override
            public void onResponse(Object responseObject) {
                String response = (String) responseObject;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A body without an "episodes" object only shows a toast; the lists keep no
                    // adapter, so they stay empty.
                    if (!jsonObject.has("episodes")) {
                        Toast.makeText(TvSeriesMobileDetailActivity.this, TvSeriesMobileDetailActivity.this.getResources().getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("episodes");
                        Iterator<String> keys_temp = jsonObjectData.keys();
                        while (keys_temp.hasNext()) {
                            // Each key of the "episodes" object is a season id whose value is that
                            // season's array of episode objects, so one ItemDetail is stored per
                            // season under that key.
                            String seasonIndex = (String) keys_temp.next();
                            JSONArray jsonArrayEpisodes = jsonObjectData.getJSONArray(seasonIndex);
                            ItemDetail itemDetail = new ItemDetail();
                            int j = 0;
                            while (j < jsonArrayEpisodes.length()) {
                                Episode episode = Episode.fromJson(jsonArrayEpisodes.getJSONObject(j));
                                itemDetail.streams.add(episode);
                                j++;
                            }
                            // Both branches store the array length, so a season with 12 episodes
                            // gets 12 and an empty array gets 0.
                            if (jsonArrayEpisodes.length() > 0) {
                                itemDetail.episodeCount = jsonArrayEpisodes.length();
                            } else {
                                itemDetail.episodeCount = 0;
                            }
                            // The key goes in as a String, but the loop below reads itemsById keys
                            // as Integer, so putItemById converts it there.
                            MediaLists.putItemById(seasonIndex, itemDetail);

                        }

                        TvSeriesMobileDetailActivity.this.seasons.clear();
                        TvSeriesMobileDetailActivity.this.isFirstSeason = true;
                        // Seasons are listed in the key order of itemsById. That same order
                        // decides which season comes first and is shown at start.
                        for (Integer seasonKey : MediaLists.itemsById.keySet()) {
                            if (TvSeriesMobileDetailActivity.this.isFirstSeason) {
                                TvSeriesMobileDetailActivity.this.selectedSeason = seasonKey;
                                TvSeriesMobileDetailActivity.this.isFirstSeason = false;
                            }
                            TvSeriesMobileDetailActivity.this.seasons.add(new Season(seasonKey, ((ItemDetail) MediaLists.itemsById.get(seasonKey)).episodeCount));
                        }
                        MobileSeasonAdapter seasonAdapter = new MobileSeasonAdapter(TvSeriesMobileDetailActivity.this.seasons, TvSeriesMobileDetailActivity.this);
                        TvSeriesMobileDetailActivity.this.seasonsList.setAdapter(seasonAdapter);
                        TvSeriesMobileDetailActivity.this.seasonsList.requestFocus();
                        TvSeriesMobileDetailActivity.this.seasonsList.setSelection(0);
                        try {
                            if (TvSeriesMobileDetailActivity.this.seasons != null && !TvSeriesMobileDetailActivity.this.seasons.isEmpty()) {
                                // The first Season's width is read back as the key for the episode
                                // lookup, so it overrides the key picked in the loop above.
                                TvSeriesMobileDetailActivity.this.selectedSeason = ((Season) TvSeriesMobileDetailActivity.this.seasons.get(0)).width;
                                TvSeriesMobileDetailActivity.this.episodes.clear();
                                // If no ItemDetail exists for that key, get returns null and the
                                // exception is caught. The episode list then stays empty, but the
                                // adapters are still set.
                                for (int i = 0; i < ((ItemDetail) MediaLists.itemsById.get(TvSeriesMobileDetailActivity.this.selectedSeason)).streams.size(); i++) {
                                    TvSeriesMobileDetailActivity.this.episodes.add(((ItemDetail) MediaLists.itemsById.get(TvSeriesMobileDetailActivity.this.selectedSeason)).streams.get(i));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TvSeriesMobileDetailActivity.this.episodesAdapter = new MobileEpisodeAdapter( TvSeriesMobileDetailActivity.this.seriesImage,TvSeriesMobileDetailActivity.this.episodes, TvSeriesMobileDetailActivity.this);
                        TvSeriesMobileDetailActivity.this.episodesList.setAdapter(TvSeriesMobileDetailActivity.this.episodesAdapter);
                        // Both listeners get a Holder around this activity, so they reach its
                        // lists and fields through Holder.owner.
                        TvSeriesMobileDetailActivity.this.seasonsList.setOnItemClickListener(new SeasonClickListener2(new Holder(TvSeriesMobileDetailActivity.this)));
                        TvSeriesMobileDetailActivity.this.episodesList.setOnItemClickListener(new EpisodeClickListener2(new Holder(TvSeriesMobileDetailActivity.this)));
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the user sees no message and the lists stay empty.
                Log.e("MoviesVivaDramaDetailAc", "Volley error : " + error);
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Returning null gives Volley no form parameters, so the POST is sent without a
                // body.
                if (TvSeriesMobileDetailActivity.this.requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap();
                for (String key : TvSeriesMobileDetailActivity.this.requestParams.keySet()) {
                    params.put(key, (String) TvSeriesMobileDetailActivity.this.requestParams.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Tells the server that the body is URL-encoded form fields, matching the map
                // returned by getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // The first attempt waits 10 seconds and one retry is allowed; with a multiplier of 1.0,
        // Volley doubles the timeout to 20 seconds for the retry.
        seriesInfoRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // Caching is off, so each call fetches fresh data from the server.
        seriesInfoRequest.setShouldCache(false);
        requestQueue.add(seriesInfoRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Static entry point that only forwards to addCurrentToFavorites on the given instance.
     */
    public static void addToFavorites(TvSeriesMobileDetailActivity mobileSeriesDetailActivity) {
        mobileSeriesDetailActivity.addCurrentToFavorites();
    }

    public final void addCurrentToFavorites() {
        try {
            // The stored key is AppConfig2.serverUser followed by the series id, so the prefix
            // "srvA" and id "42" give "srvA42". Adding only when the key is absent keeps
            // duplicates out. A null HistoryDb skips the write, and any storage exception is
            // printed and swallowed.
            if (!(this.favorites == null || this.favorites.getSeriesHistory().contains(AppConfig2.serverUser + this.seriesStreamId))) {
                this.favorites.addSeriesHistory(AppConfig2.serverUser + this.seriesStreamId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the activity into the season and episode click listeners; owner is final, so each
     * Holder is bound to a single activity.
     */
    public static class Holder {
        public final TvSeriesMobileDetailActivity owner;

        public Holder(TvSeriesMobileDetailActivity owner) {
            this.owner = owner;
        }
    }
}
