/*
 * Shows the details of one movie passed in through the launching Intent's extras, and starts
 * playback on request. onCreate copies the extras into fields, fills the text views and poster,
 * and paints the top layout with a tiny decoded copy of the same image. It then applies window
 * flags for tablets or phones and wires the back and play buttons. The play button first records
 * the stream in the VOD history through addFavorite, then builds the stream URL from AppConfig2
 * values and the fields read earlier, and opens whichever player activity the saved preference
 * names.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.playsupremetvapk.live.R;

import app.storage.HistoryDb;
import app.ui.AppConfig2;
import app.util.LocaleHelper;

public class MoviesM3uDetailActivity extends AppCompatActivity {
    public int movieIndex;
    public int categoryIndex;
    public String movieName;
    public String streamId;
    public String streamExtension;
    public boolean tablet;
    /**
     * Both are copied from AppConfig2 in onCreate (portalKey and deviceId respectively) and are
     * used only as path segments of the playback URL built by the play button.
     */
    public String username ;
    public String password ;
    /**
     * History store that addFavorite writes the played stream's key into; it is created in
     * onCreate before the play button can be pressed.
     */
    public HistoryDb favorites;
    /**
     * These defaults are replaced in onCreate by the Intent extras, so a key absent from the
     * extras leaves its field null, not empty.
     */
    public String imageUrl = "";
    public String genre = "";
    public String plot = "";
    public String cast = "";
    public String rating = "";
    public String director = "";
    public String releaseDate = "";
    public String duration = "";

    public RelativeLayout topLayout;
    public TextView nameView, descriptionView;
    public ImageView posterView;
    public Button playButton;
    public TextView castView, yearView, lengthView, directorView, ratingView, genreView;
    @Override
    public void attachBaseContext(Context newBase)
    {
        // Wraps the incoming context with LocaleHelper before the activity attaches it, so the
        // layout and strings this activity loads resolve through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_m3u_detail);
        Log.d("MoviesM3uDetailActivity", "onCreate: movies single activity");
        username = AppConfig2.portalKey;
        password = AppConfig2.deviceId;
        favorites = new HistoryDb(MoviesM3uDetailActivity.this);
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
        nameView = findViewById(R.id.movie_name_is);
        posterView = findViewById(R.id.poster);
        playButton = findViewById(R.id.play_movie_button);
        ratingView = findViewById(R.id.rating);
        genreView = findViewById(R.id.genre);
        yearView = findViewById(R.id.year);
        lengthView = findViewById(R.id.length);
        directorView = findViewById(R.id.director);
        castView = findViewById(R.id.actors);
        descriptionView = findViewById(R.id.description);
        //----------back----------
        Button backButton = findViewById(R.id.finish_movie_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //set text
        try {
            nameView.setText(movieName);
            // Null, empty or "n/a" in any case shows only the bundled placeholder; any other value
            // is loaded from the URL with the placeholder shown until it arrives.
            if(imageUrl == null || imageUrl.isEmpty() || imageUrl.equalsIgnoreCase("n/a")){
                Glide.with(this).load(Integer.valueOf(R.drawable.placeholderblue1)).into(posterView);
            }else {
                Glide.with(this).load(imageUrl).placeholder(R.drawable.placeholderblue1).into(posterView);
            }
            // Own try block, so a failure here does not skip the genre, year, length, director,
            // cast and plot texts that follow.
            try {
                ratingView.setText(rating);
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
            topLayout = findViewById(R.id.top_relative_layout);
            getIntent().getExtras().getString("coverback");

            // Only null is excluded here, so an empty or "n/a" URL still goes to Glide, and if
            // that load fails onLoadFailed paints the plain colour instead.
            if (imageUrl != null) {
                // The image is decoded at just 3 by 5 pixels and then stretched over the whole
                // layout as its background, giving a coarse wash of the poster's colours rather
                // than a readable picture.
                Glide.with(this).load(imageUrl).override(3, 5).centerCrop().into(new CustomTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        topLayout.setBackground((Drawable) resource);

                    }
                    @Override
                    public void onLoadStarted(Drawable drawable) {
                        // Plain colour while the request runs, so the layout shows the settings
                        // colour until the image arrives.
                        topLayout.setBackgroundColor(ContextCompat.getColor(MoviesM3uDetailActivity.this, R.color.colorSettingBackground));
                    }
                    @Override
                    public void onLoadFailed(Drawable drawable) {

                        topLayout.setBackgroundColor(ContextCompat.getColor(MoviesM3uDetailActivity.this, R.color.colorSettingBackground));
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
        // isTablet is read from resources, so it follows the device configuration; both branches
        // keep the screen on and go fullscreen, and only tablets also hide the action bar and
        // system UI.
        tablet = getResources().getBoolean(R.bool.isTablet);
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
        //go button
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // History recording is guarded so that any exception from it still lets the
                    // player start.
                    addFavorite();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                SharedPreferences prefs = getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                // The saved player choice defaults to "vodexoplayer" when nothing has been stored
                // yet.
                String playerName = prefs.getString("appplayer", "vodexoplayer");
                // Example: with streamId "1234" and streamExtension "mkv" the URL is serverHost +
                // "/movie/" + username + "/" + password + "/1234.mkv".
                String mUrl = AppConfig2.serverHost + "/movie/" + username + "/" + password + "/" + streamId + "." + streamExtension;
                Intent intent;
                // "vodijkplayer" opens the Ijk mobile player and "vodexoplayer" the Exo player;
                // any other stored value falls through to the VLC activity.
                if(playerName.equals("vodijkplayer")){
                    intent = new Intent(MoviesM3uDetailActivity.this, IjkMoviesMobilePlayerActivity.class);
                }else if(playerName.equals("vodexoplayer")){
                    intent = new Intent(MoviesM3uDetailActivity.this, ExoMoviesMobilePlayerActivity.class);
                }else {
                    intent = new Intent(MoviesM3uDetailActivity.this, VlcMoviesMobileActivity.class);
                }
                // The player receives the movie's metadata and indices alongside the URL;
                // "orgName" repeats the name and "vodOrSeries" is fixed to "vod".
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
}
