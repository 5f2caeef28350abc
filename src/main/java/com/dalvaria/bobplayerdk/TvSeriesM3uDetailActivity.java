/*
 * Shows one series' detail screen: poster, title, release date and a rating halved onto a
 * RatingBar, all taken from intent extras. It then asks the server for the series' episodes and
 * fills a season list and an episode list. onCreate fills requestParams and clears the shared
 * MediaLists.itemsById before loadSeriesInfo posts the form. The response handler refills that map
 * with one ItemDetail per season key, builds the Season rows from it and shows the episodes of the
 * first key iterated. Layouts and adapters follow the same HomeActivity.isTvDevice test, and the
 * list click listeners receive the activity through a Holder.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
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

import com.android.volley.AuthFailureError;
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
import com.playsupremetvapk.live.R;
import app.adapters.SeasonAdapter;
import app.adapters.SeasonEpisodeAdapter;
import app.adapters.TvEpisodeAdapter;
import app.adapters.TvSeasonAdapter;
import app.model.Episode;
import app.model.ItemDetail;
import app.model.Season;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.ui.AppConfig2;
import app.ui.EpisodeClickListener;
import app.ui.MediaLists;
import app.ui.SeasonClickListener;
import app.util.LocaleHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvSeriesM3uDetailActivity extends AppCompatActivity {
    public DisplayMetrics metrics;
    public boolean isTablet;
    /**
     * Set true just before the season-key loop so that the first key iterated becomes
     * selectedSeason, then cleared so later keys leave it alone.
     */
    public boolean pendingSeasonSelection;

    public String username;
    public String password;


    public String seriesName;
    public String seriesImage="";
    public String seriesRating="";
    public String releaseDate="";
    public TextView movieNameText;
    public TextView yearText;
    public ImageView posterView;
    public RelativeLayout topLayout;

    public RatingBar ratingBar;


    /**
     * Static, so the first instance that finds it null creates it and later instances reuse that
     * one.
     */
    public static FavouritesDb loadingHelper=null;

    public ListView episodesList;
    public ListView seasonsList;

    public SeasonAdapter seasonsAdapter;
    public TvSeasonAdapter seasonsAdapterTv;
    public SeasonEpisodeAdapter episodesAdapter;
    public TvEpisodeAdapter episodesAdapterTv;
    public String seriesStreamId = "";
    public String extraText;
    public Vector<Episode> episodes = new Vector<>();
    /**
     * Season key whose episodes fill the episode list; row 0 of the season list is this same
     * season.
     */
    public int selectedSeason;
    public Vector<Season> seasons = new Vector<>();
    /**
     * Form fields for the series-info POST; getParams reads them only when Volley builds the
     * request body.
     */
    public HashMap<String, String> requestParams;




    /**
     * Records the server address joined with the series id in HistoryDb's series history, skipping
     * it when that exact combined string is already there. It does nothing before onCreate has
     * created favoritesManager, and any storage error is only printed.
     */
    public final void addToFavorites() {
        try {
            if (favoritesManager != null && !favoritesManager.getSeriesHistory().contains(AppConfig2.serverUser + seriesStreamId)) {
                favoritesManager.addSeriesHistory(AppConfig2.serverUser + seriesStreamId );
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }



    /**
     * Created in onCreate, so it is null until then.
     */
    public HistoryDb favoritesManager;


    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MoviesVivaDramaDetailAc", "onActivityResult req=" + requestCode + ", res=" + resultCode);
    }

    /**
     * Static entry point that only forwards to addToFavorites on the given activity.
     */
    public static void addFavoriteFor(TvSeriesM3uDetailActivity moviesVivaDramaDetailAc) {
        moviesVivaDramaDetailAc.addToFavorites();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        isTablet = this.getResources().getBoolean(R.bool.isTablet);

        metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d("MoviesVivaDramaDetailAc", "onCreate: " + isTablet + " " + metrics.densityDpi + " " + metrics.density + " " + metrics.widthPixels + " " + metrics.heightPixels);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // Both layouts must contain the view ids looked up below, because the same findViewById
        // calls run for either one.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {

            setContentView(R.layout.activity_tv_series_m3u_detail_tv);


        } else {

            setContentView(R.layout.activity_tv_series_m3u_detail);

        }


        Log.d("MoviesVivaDramaDetailAc", "onCreate: movies viva drama detail actiivty");


        if (isTablet) {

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



        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        },1000);


        favoritesManager = new HistoryDb(this);
        // The form's username and password are copied from AppConfig2 once here, so later changes
        // there do not reach this request.
        username= AppConfig2.portalKey;
        password= AppConfig2.deviceId;


        // getString returns null for a missing extra, which replaces the empty-string defaults;
        // the image and rating code below checks for null.
        seriesName = getIntent().getExtras().getString("seriesName");
        seriesImage = getIntent().getExtras().getString("seriesImage");
        releaseDate = getIntent().getExtras().getString("releaseDate");
        seriesRating = getIntent().getExtras().getString("seriesRating");
        seriesStreamId = getIntent().getExtras().getString("series_stream_id");



        seasonsList=(ListView)findViewById(R.id.seasons_lv);
        episodesList=(ListView)findViewById(R.id.episodes_lv);
        posterView=(ImageView)findViewById(R.id.poster);
        movieNameText=(TextView)findViewById(R.id.movie_name_is);
        ratingBar =  findViewById(R.id.rating_bar);

        yearText =  findViewById(R.id.year);


        String image = seriesImage;

        try{

            RequestBuilder<Drawable> request = null;

            // A null or empty image URL loads the placeholder drawable itself instead of a URL.
            if(image!=null && !image.isEmpty()){

                request  =  Glide.with(this).load(image).placeholder(R.drawable.placeholderblue1);

            }else {
                //show replacement image
                request =  Glide.with(this).load(R.drawable.placeholderblue1);
            }



            request.into(posterView);
            movieNameText.setText(seriesName);
            yearText.setText(releaseDate);

            try{
                // Skips null, the literal text "null", empty text and "N/A". Any other text is
                // parsed and halved, so "7.4" shows as 3.7 on the bar. Text that is not a number
                // throws, is caught just below, and leaves the bar unchanged.
                if(seriesRating!=null && !"null".equals(seriesRating) && !seriesRating.isEmpty() && !seriesRating.equalsIgnoreCase("N/A")){

                    float setRating = Float.parseFloat(seriesRating);
                    setRating = setRating/2;
                    Log.d("MoviesVivaDramaDetailAc", "onCreateView: "+setRating);

                    ratingBar.setRating(setRating);

                }else {

                    ratingBar.setRating(0);

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){

            e.printStackTrace();
        }

        if (loadingHelper == null) {
            loadingHelper = new FavouritesDb(TvSeriesM3uDetailActivity.this);
        }



        // MediaLists.itemsById is static and shared, and the response handler builds the season
        // list from every key it holds. Clearing it here, before the request, keeps season keys
        // from a previously opened series out of this one.
        try{

            // initializing request parameters for the series info query
            MediaLists.itemsById.clear();
            requestParams = new HashMap<>();
            requestParams.clear();
            requestParams.put("username", username);
            requestParams.put("password", password);
            requestParams.put("action", "get_series_info");
            requestParams.put("series_id", seriesStreamId);

            // Must come after the requestParams setup, because the request's getParams copies that
            // map when the body is built.
            loadSeriesInfo();
        }catch (Exception e){

            e.printStackTrace();
        }

        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);

            // Only null falls back to the plain colour here; any other value, including an empty
            // one, is handed to Glide.
            if (seriesImage == null) {
                topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            } else {


                // Loading the poster at 3 by 5 pixels and stretching it across the header turns it
                // into a coarse colour backdrop behind the details.
                RequestBuilder<Drawable> request = Glide.with(this)
                        .load(seriesImage)
                        .override(3, 5);
                request.centerCrop().into(new CustomTarget<Drawable>() {


                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        topLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {

                        topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesM3uDetailActivity.this, R.color.colorSettingBackground));


                    }

                    // The plain colour shows while the image loads, and onLoadFailed keeps it when
                    // loading fails.
                    @Override
                    public void onLoadStarted(Drawable placeholderDrawable) {

                        topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesM3uDetailActivity.this, R.color.colorSettingBackground));

                    }

                    @Override
                    public void onLoadCleared(Drawable placeholderDrawable) {

                    }



                });

            }
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }





        // Same re-hide rule as the other screens: when either bar becomes visible, tablets hide
        // them again 2000 ms later through HomeActivity.hideSystemUi, and other devices keep the
        // bars.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {

                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {

                            Handler handler = new Handler();
                            handler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {

                                            if(isTablet){
                                                //waiting 2 seconds before hiding again
                                                HomeActivity.hideSystemUi(TvSeriesM3uDetailActivity.this);
                                            }

                                        }
                                    },
                                    2000);

                        }
                    }
                });

    }


    public final void loadSeriesInfo() {
        // A new request queue is created on every call.
        RequestQueue queue = Volley.newRequestQueue(TvSeriesM3uDetailActivity.this);
        int method = Request.Method.POST;
        // The endpoint is the server address from AppConfig2 joined with its secondary API path.
        String url = AppConfig2.serverUser + AppConfig2.apiPathSecondary;

        StringRequest request = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject responseObj = new JSONObject(response);


                            // Without an "episodes" object the lists stay empty and only a no-data
                            // toast appears.
                            if(responseObj.has("episodes")){

                                // Gathering seasons Json Details

                                org.json.JSONObject seasonsObj=  responseObj.getJSONObject("episodes");


                                // Each key of "episodes" is a season number and its value is that
                                // season's episode array. For example, {"1":[a,b],"2":[c]} stores
                                // an ItemDetail under "1" with two streams and episodeCount 2, and
                                // one under "2" with one stream and episodeCount 1.
                                for (Iterator<String> it = seasonsObj.keys();
                                     it.hasNext(); ) {
                                    String seasonNumStr= (String)it.next();

                                    JSONArray seasonjObj=seasonsObj.getJSONArray(seasonNumStr);

                                    ItemDetail item =new ItemDetail();

                                    for (int i = 0; i < seasonjObj.length(); i ++) {

                                        JSONObject episodeJson = seasonjObj.getJSONObject(i);

                                        Episode episode = Episode.fromJson(episodeJson);
                                        item.streams.add(episode);

                                    }

                                    if(seasonjObj.length()>0){

                                        item.episodeCount=seasonjObj.length();

                                    }else {

                                        item.episodeCount=0;
                                    }
                                    MediaLists.putItemById(seasonNumStr,item);

                                }



                                seasons.clear();
                                pendingSeasonSelection = true;


                                // Walks every season now in the shared map. Each key is cast to
                                // int, so the map's keys must be Integers; any other key type
                                // throws and ends in the catch below.
                                Iterator file_keys = MediaLists.itemsById.keySet().iterator();
                                int skey;
                                while (file_keys.hasNext()) {


                                    skey=(int) file_keys.next();

                                    if(pendingSeasonSelection){
                                        selectedSeason=skey;
                                        pendingSeasonSelection=false;


                                    }
                                    // Each Season row carries the season number and that season's
                                    // episode count.
                                    seasons.add(new Season(skey,MediaLists.itemsById.get(skey).episodeCount));



                                }

                                // Same TV test as in onCreate, so the adapters match the layout
                                // that was inflated.
                                UiModeManager uiModeManager = (UiModeManager)getSystemService(UI_MODE_SERVICE);



                                if(HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)) {

                                    seasonsAdapterTv = new TvSeasonAdapter(seasons, TvSeriesM3uDetailActivity.this);

                                    seasonsList.setAdapter(seasonsAdapterTv);

                                }else {

                                    seasonsAdapter=new SeasonAdapter(seasons, TvSeriesM3uDetailActivity.this);

                                    seasonsList.setAdapter(seasonsAdapter);
                                }

                                // Focus starts on the season list, and row 0 is the season stored
                                // in selectedSeason, because both come from the first key
                                // iterated.
                                seasonsList.requestFocus();
                                seasonsList.setSelection(0);


                                // Gathering episodes json

                                episodes.clear();


                                // If the map ended up empty, this lookup returns null and the loop
                                // throws; the catch below prints the exception.
                                ItemDetail selectedSeasonDetail = MediaLists.itemsById.get(selectedSeason);
                                for(int i=0;i<selectedSeasonDetail.streams.size();i++){

                                    episodes.add(selectedSeasonDetail.streams.get(i));

                                }



                                Log.d("MoviesVivaDramaDetailAc", "onResponse: "+selectedSeason);
                                Log.d("MoviesVivaDramaDetailAc", "onResponse: "+episodes.size());
                                if(HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)) {

                                    // The episode adapters receive the series image as well as the
                                    // episodes.
                                    episodesAdapterTv = new TvEpisodeAdapter(seriesImage,episodes,TvSeriesM3uDetailActivity.this);

                                    episodesList.setAdapter(episodesAdapterTv);

                                }else {

                                    episodesAdapter=new SeasonEpisodeAdapter(seriesImage,episodes,TvSeriesM3uDetailActivity.this);
                                    episodesList.setAdapter(episodesAdapter);

                                }




                                // The listeners are attached only after both adapters exist. Each
                                // one receives the activity inside a Holder, and the season
                                // listener also gets uiModeManager.
                                seasonsList.setOnItemClickListener(new SeasonClickListener(new Holder(TvSeriesM3uDetailActivity.this),uiModeManager));
                                episodesList.setOnItemClickListener(new EpisodeClickListener(new Holder(TvSeriesM3uDetailActivity.this)));

                            }else {
                                Toast.makeText(TvSeriesM3uDetailActivity.this,TvSeriesM3uDetailActivity.this.getResources().getString(R.string.no_data_available),Toast.LENGTH_SHORT).show();


                            }


                        } catch (Exception e) {

                            // Malformed JSON, or any failure above, is only printed and leaves
                            // whatever adapters were already set.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the screen keeps its header and its empty lists.
                Log.d("MoviesVivaDramaDetailAc", "Volley error : " + error);
            }
        }
        ) {
            // Declares a form-encoded body to match the fields that getParams supplies.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;

            }
            // Copies requestParams into a new map on each call. A null requestParams returns null,
            // so Volley sends no form fields.
            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = null;

                if (requestParams == null) {

                    return null;

                } else {
                    params = new HashMap<String, String>();

                    for (String key : requestParams.keySet()) {

                        params.put(key, requestParams.get(key));
                    }
                }
                return params;
            }
        };

        // Allows one retry with backoff multiplier 1.0. Volley adds the timeout times the
        // multiplier, so the retry waits up to 20 s after the first 10 s attempt.
        int socketTimeout = 10000; // 10 seconds
        request.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0f));
        // Caching is off, so each opening of the screen fetches fresh episode data.
        request.setShouldCache(false);
        queue.add(request);

    }


    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Carries the activity to the season and episode click listeners, exposing it as the final
     * field owner.
     */
    public static class Holder {
        public final TvSeriesM3uDetailActivity owner;

        public Holder(TvSeriesM3uDetailActivity owner) {
            this.owner = owner;
        }
    }
}
