/*
 * Detail screen for one movie that picks a TV or phone layout, fills it from the launching
 * Intent's extras and launches a player on request. onCreate first decides the layout and window
 * flags, then reads the extras, binds the views, sets up a process-wide FavouritesDb and a
 * HistoryDb, and loads the poster and a tiny decoded background. The play button records the
 * stream in history via addFavorite, builds the stream URL, stores streamId and movieIndex in
 * static fields and starts the chosen player with request code 99. When that request returns,
 * onActivityResult copies those statics back into the instance fields.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.playsupremetvapk.live.R;

import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.ui.AppConfig2;
import app.util.LocaleHelper;

public class MoviesOneSingleActivity extends AppCompatActivity {
    public DisplayMetrics displayMetrics;
    public int movieIndex;
    public int categoryIndex;
    public String streamId;
    public String streamExtension;
    public boolean tablet;
    public String username ;
    public String password ;
    public HistoryDb favorites;
    /**
     * Static, so one FavouritesDb is created by the first instance that reaches onCreate and is
     * then reused by every later instance in the process.
     */
    public static FavouritesDb sharedManager;
    public String imageUrl = "";
    public String genre = "";
    public String plot = "";
    public String cast = "";
    public String rating = "";
    public String director = "";
    public String releaseDate = "";
    public String duration = "";
    /**
     * Written just before the player is launched and read back in onActivityResult; because they
     * are public and static they outlive this instance and can be written from anywhere.
     */
    public static String lastStreamId;
    public static int lastMovieIndex;
    public RelativeLayout topLayout;
    public TextView nameView, descriptionView;
    public ImageView posterView;
    public Button playButton;
    public RatingBar ratingBar;
    public TextView castView, yearView, lengthView, directorView, genreView;
    public String movieName;
    @Override
    public void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MoviesOneSingleActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Only request 99, the code the play button uses, restores movieIndex and streamId from
        // the statics saved at launch; the result code and data are only logged.
        if(requestCode == 99){
            try {
                movieIndex = lastMovieIndex;
                streamId = lastStreamId;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen before any findViewById, and the lookups below assume that both
        // layouts define the same view ids.
        tablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        Log.d("MoviesOneSingleActivity", "onCreate: "+tablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+ displayMetrics.heightPixels );
        // HomeActivity.isTvDevice decides from the UI mode service and the screen density whether
        // to inflate the TV layout.
        boolean isBox = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);
        if(isBox){
            setContentView(R.layout.activity_movies_one_single_tv);
        }else {
            setContentView(R.layout.activity_movies_one_single);
        }
        // Every device gets fullscreen and keep-screen-on; tablets additionally hide the action
        // bar (null-checked because getActionBar can return null) and the system UI.
        if (tablet) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        }else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        Log.d("MoviesOneSingleActivity", "onCreate: movies single activity");
        username = AppConfig2.portalKey;
        password = AppConfig2.deviceId;
        // getExtras() is dereferenced on every read, so the activity must be started with extras;
        // an absent string key gives null and an absent int key such as mIndex gives 0.
        imageUrl = getIntent().getExtras().getString("movieImage");
        genre = getIntent().getExtras().getString("movieGenre");
        plot = getIntent().getExtras().getString("moviePlot");
        cast = getIntent().getExtras().getString("movieCast");
        rating = getIntent().getExtras().getString("movieRating");
        director = getIntent().getExtras().getString("movieDirector");
        releaseDate = getIntent().getExtras().getString("releaseDate");
        duration = getIntent().getExtras().getString("duration");
        streamId = getIntent().getExtras().getString("streamId");
        movieName = getIntent().getExtras().getString("name");
        streamExtension = getIntent().getExtras().getString("streamExt");
        getIntent().getExtras().getBoolean("isFav");
        movieIndex = getIntent().getExtras().getInt("mIndex");
        categoryIndex = getIntent().getExtras().getInt("catIndex");
        nameView = (TextView) findViewById(R.id.movie_name_is);
        posterView = (ImageView) findViewById(R.id.poster);
        playButton = (Button) findViewById(R.id.play_movie_button);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        genreView = (TextView) findViewById(R.id.genre);
        yearView = (TextView) findViewById(R.id.year);
        lengthView = (TextView) findViewById(R.id.length);
        directorView = (TextView) findViewById(R.id.director);
        castView = (TextView) findViewById(R.id.actors);
        descriptionView = (TextView) findViewById(R.id.description);
        if(sharedManager == null){
            sharedManager = new FavouritesDb(MoviesOneSingleActivity.this);
        }
        favorites = new HistoryDb(MoviesOneSingleActivity.this);

        //----------back----------
        ImageView backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //set text
        try {
            nameView.setText(movieName);
            // Null, empty or "n/a" in any case shows only the bundled placeholder; any other value
            // is loaded from the URL with the placeholder shown while it loads.
            if(imageUrl == null || imageUrl.isEmpty() || imageUrl.equalsIgnoreCase("n/a")){
                Glide.with(this).load(Integer.valueOf(R.drawable.placeholderblue1)).into(posterView);
            }else {
                Glide.with(this).load(imageUrl).placeholder(R.drawable.placeholderblue1).into(posterView);
            }
            try {
                // The literal string "null", null, empty and "N/A" all give zero stars; otherwise
                // the rating is halved onto the bar, so "7.4" becomes 3.7. A non-numeric value
                // throws NumberFormatException, which the inner catch logs, leaving the bar as the
                // layout set it.
                if(rating == null || rating.equals("null") || rating.isEmpty() || rating.equalsIgnoreCase("N/A")){
                    ratingBar.setRating( 0);
                }else {
                    float rate = Float.parseFloat(rating)/2;
                    Log.d("MoviesOneSingleActivity", "onCreateView: " + rate);
                    ratingBar.setRating(rate);
                }
            }catch (Exception e2) {
                e2.printStackTrace();
            }
            genreView.setText(genre);
            yearView.setText(releaseDate);
            lengthView.setText(duration);
            directorView.setText(director);
            castView.setText(cast);
            descriptionView.setText(plot);
        }catch (Exception e) {
            e.printStackTrace();
        }
        //------------------set background---------------------------------------------
        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            getIntent().getExtras().getString("coverback");

            // Only null is excluded, so an empty or "n/a" URL still reaches Glide, and a failed
            // load is covered by onLoadFailed painting the plain colour.
            if (imageUrl != null) {
                // The image is decoded at just 3 by 5 pixels, centre-cropped and stretched over
                // the whole layout, so the background is a coarse wash of the poster's colours
                // rather than a readable picture.
                Glide.with(this).load(imageUrl).override(3, 5).centerCrop().into(new CustomTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        topLayout.setBackground((Drawable) resource);

                    }
                    @Override
                    public void onLoadStarted(Drawable drawable) {
                        // Plain colour while the request runs, so the layout shows the settings
                        // colour until the image arrives.
                        topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this, R.color.colorSettingBackground));
                    }
                    @Override
                    public void onLoadFailed(Drawable drawable) {

                        topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {

                    }

                });
            }else {
                topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            }
        }catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        //go button
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History recording is guarded so that any exception from it still lets the player
                // start.
                try {
                    addFavorite();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                SharedPreferences prefs = getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                // The saved player choice defaults to "vodexoplayer" when nothing has been stored
                // yet.
                String playerName = prefs.getString("appplayer", "vodexoplayer");
                String mUrl;
                Intent intent;
                // "vodijkplayer" opens IjkBoxPlayerActivity, "vodexoplayer" the Exo player and any
                // other value the VLC activity; all three branches build the same URL, e.g.
                // streamId "1234" and streamExtension "mkv" end it in "/1234.mkv".
                if(playerName.equals("vodijkplayer")){
                    mUrl = AppConfig2.serverHost + "/movie/" + username + "/" + password + "/" + streamId + "." + streamExtension;
                    intent = new Intent(MoviesOneSingleActivity.this, IjkBoxPlayerActivity.class);
                }else if(playerName.equals("vodexoplayer")){
                    mUrl = AppConfig2.serverHost + "/movie/" + username + "/" + password + "/" + streamId + "." + streamExtension;
                    intent = new Intent(MoviesOneSingleActivity.this, ExoMoviesMobilePlayerActivity.class);
                }else {
                    mUrl = AppConfig2.serverHost + "/movie/" + username + "/" + password + "/" + streamId + "." + streamExtension;
                    intent = new Intent(MoviesOneSingleActivity.this, VlcMoviesMobileActivity.class);
                }
                intent.putExtra("url", mUrl);
                intent.putExtra("name",  movieName);
                intent.putExtra("description", plot);
                intent.putExtra("orgName", movieName);
                intent.putExtra("logo", imageUrl);
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex",  movieIndex);
                intent.putExtra("catIndex", categoryIndex);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId",  streamId);
                intent.putExtra("mGenre",  genre);
                intent.putExtra("mYear",  releaseDate);
                // Besides the URL, metadata and indices, the player is told that "portal" is
                // "m3uplay".
                intent.putExtra("portal", "m3uplay");
                // Saved in statics right before launch so that onActivityResult can restore them
                // when request 99 returns.
                lastStreamId = streamId;
                lastMovieIndex = movieIndex;
                startActivityForResult(intent, 99);
            }
        });
    }
    //add favorite
    public final void addFavorite(){
        try {
            // The key is AppConfig2.serverUser with streamId appended, e.g. "user" and "1234" give
            // "user1234"; the contains check keeps the same key from being added twice, and any
            // database exception is logged and swallowed.
            if (favorites != null && !favorites.getVodHistory().contains(AppConfig2.serverUser + streamId)) {
                favorites.addVodHistory(AppConfig2.serverUser + streamId);
            }
        }catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
