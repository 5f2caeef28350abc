package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.b.b.f_2;
import c.b.b.o;
import c.b.b.p;
import c.b.b.q;
import c.b.b.u;
import c.b.b.x.m;
import app.ui.AppConfig2;
import app.EpisodeClickListener;
import app.ui.MediaLists;
import app.SeasonClickListener;
import app.adapters.MobileEpisodeAdapter;
import app.adapters.MobileSeasonAdapter;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.model.Episode;
import app.model.ItemDetail;
import app.model.Season;

import com.playsupremetvapk.live.R;

import e.b.k.k_2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvSeriesMobileDetailActivity extends k_2 {

    public boolean isTablet;
    public ListView seasonsList;
    public ListView episodesList;
    public String username;
    public String password;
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
    public Vector<Episode> episodes = new Vector<>();
    public MobileEpisodeAdapter episodesAdapter;
    public static FavouritesDb favouritesDb;
    public HistoryDb favorites;
    public String selectedText;
    public String seriesStreamId = "";
    public int selectedSeason;
    public Vector<Season> seasons = new Vector<>();
    public boolean isFirstSeason;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(c.d.a.a.j1.f_2.l(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MoviesVivaDramaDetailAc", "onActivityResult req=" + requestCode + ", res=" + resultCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        setContentView(R.layout.activity_tv_series_mobile_detail);
        Log.d("MoviesVivaDramaDetailAc", "onCreate: movies viva drama detail actiivty");
        if (this.isTablet) {
            getWindow().addFlags(128);
            getWindow().addFlags(1024);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(1024);
            getWindow().addFlags(128);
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
            if (this.seriesImage == null || this.seriesImage.isEmpty()) {
                c.c.a.c_2.a(this).a(Integer.valueOf(R.drawable.placeholderblue1)).a(this.posterView);
            } else {
                ((c.c.a.j_2) c.c.a.c_2.a(this).a(this.seriesImage).b(R.drawable.placeholderblue1)).a(this.posterView);
            }
            this.titleText.setText(this.seriesName);
            this.yearText.setText(this.releaseDate);
            try {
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
        if (favouritesDb == null) {
            favouritesDb = new FavouritesDb(this);
        }
        try {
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
            if (this.seriesImage == null) {
                this.topLayout.setBackgroundColor(e.h.e.a.a(this, R.color.colorSettingBackground));
            } else {
                ((c.c.a.j_2) ((c.c.a.j_2) c.c.a.c_2.a(this).a(this.seriesImage).a(3, 5)).a()).a(new c.c.a.s.j.c_2() {

                    @Override
                    public void a(Object resource, c.c.a.s.k.b transition) {
                        Drawable drawable = (Drawable) resource;

                        TvSeriesMobileDetailActivity.this.topLayout.setBackground(drawable);

                    }

                    @Override
                    public void a(Drawable drawable) {
                        TvSeriesMobileDetailActivity.this.topLayout.setBackgroundColor(e.h.e.a.a(TvSeriesMobileDetailActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void b(Drawable drawable) {
                        TvSeriesMobileDetailActivity.this.topLayout.setBackgroundColor(e.h.e.a.a(TvSeriesMobileDetailActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void c(Drawable drawable) {
                    }
                });
            }
        } catch (Exception e3) {
            this.topLayout.setBackgroundColor(e.h.e.a.a(this, R.color.colorSettingBackground));
            e3.printStackTrace();
        }
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {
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

    public final void loadSeriesInfo() {
        p requestQueue = d.a.a.a.a.d(this);
        o seriesInfoRequest = new m(1, AppConfig2.serverUser + AppConfig2.apiPath, new q.b() {
            @Override
            public void a(Object responseObject) {
                String response = (String) responseObject;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.has("episodes")) {
                        Toast.makeText(TvSeriesMobileDetailActivity.this, TvSeriesMobileDetailActivity.this.getResources().getString(R.string.no_data_available), 0).show();
                    } else {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("episodes");
                        Iterator<String> keys_temp = jsonObjectData.keys();
                        while (keys_temp.hasNext()) {
                            String seasonIndex = (String) keys_temp.next();
                            JSONArray jsonArrayEpisodes = jsonObjectData.getJSONArray(seasonIndex);
                            ItemDetail itemDetail = new ItemDetail();
                            int j = 0;
                            while (j < jsonArrayEpisodes.length()) {
                                Episode episode = Episode.fromJson(jsonArrayEpisodes.getJSONObject(j));
                                itemDetail.episodes.add(episode);
                                j++;
                            }
                            if (jsonArrayEpisodes.length() > 0) {
                                itemDetail.episodeCount = jsonArrayEpisodes.length();
                            } else {
                                itemDetail.episodeCount = 0;
                            }
                            MediaLists.putItemById(seasonIndex, itemDetail);

                        }

                        TvSeriesMobileDetailActivity.this.seasons.clear();
                        TvSeriesMobileDetailActivity.this.isFirstSeason = true;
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
                                TvSeriesMobileDetailActivity.this.selectedSeason = ((Season) TvSeriesMobileDetailActivity.this.seasons.get(0)).seasonNumber;
                                TvSeriesMobileDetailActivity.this.episodes.clear();
                                for (int i = 0; i < ((ItemDetail) MediaLists.itemsById.get(TvSeriesMobileDetailActivity.this.selectedSeason)).episodes.size(); i++) {
                                    TvSeriesMobileDetailActivity.this.episodes.add(((ItemDetail) MediaLists.itemsById.get(TvSeriesMobileDetailActivity.this.selectedSeason)).episodes.get(i));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TvSeriesMobileDetailActivity.this.episodesAdapter = new MobileEpisodeAdapter( TvSeriesMobileDetailActivity.this.seriesImage,TvSeriesMobileDetailActivity.this.episodes, TvSeriesMobileDetailActivity.this);
                        TvSeriesMobileDetailActivity.this.episodesList.setAdapter(TvSeriesMobileDetailActivity.this.episodesAdapter);
                        TvSeriesMobileDetailActivity.this.seasonsList.setOnItemClickListener(new SeasonClickListener(this));
                        TvSeriesMobileDetailActivity.this.episodesList.setOnItemClickListener(new EpisodeClickListener(this));
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }, new q.a() {
            @Override
            public void a(u error) {
                Log.e("MoviesVivaDramaDetailAc", "Volley error : " + error);
            }
        }) {
            @Override
            public Map<String, String> j() {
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
            public Map<String, String> d() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        seriesInfoRequest.s = new f_2(10000, 1, 1.0f);
        seriesInfoRequest.n = false;
        requestQueue.a(seriesInfoRequest);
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

    public static void addToFavorites(TvSeriesMobileDetailActivity mobileSeriesDetailActivity) {
        mobileSeriesDetailActivity.addCurrentToFavorites();
    }

    public final void addCurrentToFavorites() {
        try {
            if (!(this.favorites == null || this.favorites.getSeriesHistory().contains(AppConfig2.serverUser + this.seriesStreamId))) {
                this.favorites.addSeriesHistory(AppConfig2.serverUser + this.seriesStreamId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
