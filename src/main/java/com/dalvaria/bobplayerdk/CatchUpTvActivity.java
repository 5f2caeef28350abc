/*
 * Shows a category list beside a grid of channels taken from MediaLists.groupSet, and opens
 * EpgListingsActivity for a clicked channel. Index 0 of the list means every channel; any other
 * index is looked up in MediaLists.getCategoryNames and filters channels by categoryId. The
 * channels Vector is shared with channelAdapter, so filtering rewrites it in place and then
 * notifies the adapter. D-pad selection is debounced by loadChannelsTask, which polls every 100 ms
 * and reloads only once the selection has rested over 500 ms, while clicks reload at once.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.adapters.ChannelAdapter;
import app.adapters.CategoryAdapter2;
import app.adapters.TvCategoryAdapter;
import app.ui.CategoryAdapter;
import app.ui.MediaLists;
import app.model.Channel;
import app.util.LocaleHelper;

import com.playsupremetvapk.live.R;

import java.util.Vector;

public class CatchUpTvActivity extends AppCompatActivity 
{
    /**
     * Index into the category list; 0 selects all channels, and other values are looked up in
     * MediaLists.getCategoryNames.
     */
    public int selectedCategoryIndex = 0;
    public ListView categoryList;

    public GridView channelGrid;
    /**
     * Backing list handed to channelAdapter; it is cleared and refilled in place, never replaced,
     * so the adapter keeps seeing the current contents.
     */
    public Vector<Channel> channels = new Vector<Channel>();
    /**
     * Shown while a selection is being debounced and hidden once the grid is reloaded; its
     * visibility tells onItemSelected whether a polling loop is already pending.
     */
    public ImageView sampleImage;
    /**
     * uptimeMillis of the latest category selection, compared against the 500 ms rest time in
     * loadChannelsTask.
     */
    public long lastSelectionTime;
    public boolean hasSelectedCategory;
    public ChannelAdapter channelAdapter;
    /**
     * Set true when loadChannelsTask loads the grid and false when a new loop starts; while true,
     * the task stops reposting itself.
     */
    public boolean gridShown;
    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;
    public boolean isTablet;
    public RelativeLayout mainLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        Log.d("CatchUpTvActivity", "onCreate: "+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "
                +displayMetrics.widthPixels+" "+displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The TV check comes first, so a TV that is also flagged as tablet gets the TV layout; the
        // same order picks the adapters at the end of onCreate.
        if (HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi))
            setContentView(R.layout.activity_catch_up_and_tv);
        else if(isTablet)
            setContentView(R.layout.activity_catch_up_tv);
        else
            setContentView(R.layout.activity_catch_up_mobile);
        if(isTablet){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar!=null)
                actionBar.hide();
            HomeActivity.hideSystemUi(this);
        }
        else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try
        {
            mainLayout = findViewById(R.id.main_relative_layout);
            // Loads the drawable resource through Glide as the layout background; the solid colour
            // shows while it loads and again if the load fails.
            Glide.with(this)
                    .load(Integer.valueOf(R.drawable.back1133))
                    .into(new CustomTarget() {
                        @Override
                        public void onLoadCleared(Drawable placeHolderDrawable) {
                        }

                        @Override
                        public void onLoadStarted(Drawable errorDrawable) {
                            mainLayout.setBackgroundColor(ContextCompat.getColor(CatchUpTvActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            Drawable myNewDrawable = (Drawable) resource;
                            mainLayout.setBackground(myNewDrawable);
                        }

                        @Override
                        public void onLoadFailed(Drawable placeholder) {
                            mainLayout.setBackgroundColor(ContextCompat.getColor(CatchUpTvActivity.this, R.color.colorSettingBackground));
                        }
                    });
        }catch (Exception ex){
            mainLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.colorSettingBackground));
            ex.printStackTrace();
        }

        
        //initialize views
        channels.clear();
        // Starts with every channel, matching the initial index 0.
        channels.addAll(MediaLists.groupSet);
        categoryList = (ListView) findViewById(R.id.cat_list);
        channelGrid = (GridView) findViewById(R.id.chan_list);
        sampleImage = (ImageView) findViewById(R.id.sample_img);

        //settings up views
        hasSelectedCategory = false;
        if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi) || isTablet)
            channelGrid.setNumColumns(6);
        else
            channelGrid.setNumColumns(5);
        categoryList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // D-pad right moves focus into the grid at its first item; returning false still
                // lets the list handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try
                    {
                        Log.d("CatchUpTvActivity", "onKey: calls");
                        channelGrid.setSelection(0);
                        channelGrid.requestFocus();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        channelGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try
                    {
                        if (channelGrid != null) {
                            // Position modulo 6 decides when left leaves the grid: position 12
                            // gives 0 and moves focus back to the list, while 13 gives 1 and stays
                            // in the grid.
                            int column = channelGrid.getSelectedItemPosition() % 6;
                            Log.d("CatchUpTvActivity", "onKey: "+column);
                            if (column == 0){
                                categoryList.requestFocus();}
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
         
        categoryList.setOnItemSelectedListener(new ListView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                try
                {
                    Log.d("CatchUpTvActivity", "onItemSelected: catList called...");
                    // Each selection after the first records its time, so a loop that is already
                    // running sees the newer time and keeps waiting.
                    if (hasSelectedCategory) {
                        selectedCategoryIndex = pos;
                       
                        // A visible sampleImage means a loop is pending, so only the time is
                        // refreshed; otherwise a new loop is posted and sampleImage is shown to
                        // mark it.
                        if (sampleImage.getVisibility() == View.VISIBLE){
                            lastSelectionTime = SystemClock.uptimeMillis();
                        }
                        else {
                            gridShown = false;
                            //try to load channels
                            new Handler().postDelayed(loadChannelsTask, 100);

                            //store last selection time
                            lastSelectionTime = SystemClock.uptimeMillis();
                            sampleImage.setVisibility(View.VISIBLE);
                        }
                        
                    }

                    //the first selection event only arms the listener for later ones
                    hasSelectedCategory = true;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //load channels for selected categories 
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) 
            {
                try
                {
                    // Clicks skip the debounce and rebuild the list immediately, using the same
                    // filter as loadChannelsTask.
                    channels.clear();
                    selectedCategoryIndex = pos;
                    if(selectedCategoryIndex == 0){
                        channels.addAll(MediaLists.groupSet);
                        channelAdapter.notifyDataSetChanged();
                        channelGrid.setAdapter(channelAdapter);
                    }else {
                        // The name at the clicked index is compared with each channel's
                        // categoryId, so an index past the end of getCategoryNames throws and
                        // leaves channels cleared.
                        String catId = (String) MediaLists.getCategoryNames().get(selectedCategoryIndex);
                        for (Channel m : MediaLists.groupSet) {
                            if (m.categoryId.equals(catId)) {
                                channels.add(m);
                            }
                        }
                        channelAdapter.notifyDataSetChanged();
                        channelGrid.setAdapter(channelAdapter);
                    }
                }catch (Exception e){
                        e.printStackTrace();
                }
                
            }
        });
        //open the epg scheduler for clicked channel to show epg details
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) 
            {
                try
                {
                    // pos indexes the filtered channels Vector, which is the adapter's data, so it
                    // matches the grid item shown.
                    Channel s = channels.get(pos);
                    // Archive duration is parsed as a whole number and multiplied by 24, e.g. "3"
                    // becomes 72; a non-numeric value throws NumberFormatException, which is
                    // printed, and no activity starts.
                    int duration = Integer.parseInt(s.tvArchiveDuration) * 24;
                    Intent inte = new Intent(CatchUpTvActivity.this, EpgListingsActivity.class);
                    inte.putExtra("chid", s.streamId);
                    inte.putExtra("logo",s.streamIcon);
                    inte.putExtra("duration", duration);
                    startActivityForResult(inte, 12219);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        //set the adapters
        try
        {
            // Each device type gets its own category adapter and channel item layout, all fed by
            // getCategoryGroupNames and the shared channels Vector.
            if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi))
                categoryList.setAdapter(new TvCategoryAdapter(this, MediaLists.getCategoryGroupNames()));
            else if(isTablet)
                categoryList.setAdapter(new CategoryAdapter(this, MediaLists.getCategoryGroupNames()));
            else
                categoryList.setAdapter(new CategoryAdapter2(this, MediaLists.getCategoryGroupNames()));
            if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi))
                channelAdapter = new ChannelAdapter(this, R.layout.text_catchup_tv, channels);
            else if(isTablet)
                channelAdapter = new ChannelAdapter(this, R.layout.text_catchup_item, channels);
            else
                channelAdapter = new ChannelAdapter(this, R.layout.text_catchup_mobile, channels);
            // If anything in this block throws, channelAdapter may stay null, and later clicks
            // fail inside their own try blocks.
            channelGrid.setAdapter(channelAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Runnable loadChannelsTask = new Runnable() {
        @Override
        public void run()
        {
            try
            {
                // The task first runs 100 ms after posting; e.g. a selection at 1000 ms is checked
                // at 1100, 1200 and so on, and loads at the first check after 1500, where the gap
                // exceeds 500. A newer selection pushes that point forward.
                if ((SystemClock.uptimeMillis() - lastSelectionTime) > 500) {
                    //item was selected for more than half second
                    gridShown = true;
                    // Hiding sampleImage lets the next selection start a fresh loop.
                    sampleImage.setVisibility(View.GONE);
                    //populate channels adapter
                    try
                    {
                        channels.clear();
                        // Same filter as the click handler: index 0 copies all of groupSet, and
                        // other indexes keep channels whose categoryId equals the name at that
                        // index.
                        if(selectedCategoryIndex == 0){
                            channels.addAll(MediaLists.groupSet);
                            channelAdapter.notifyDataSetChanged();
                            channelGrid.setAdapter(channelAdapter);
                        }else {
                            String catId = (String) MediaLists.getCategoryNames().get(selectedCategoryIndex);
                            for (Channel m : MediaLists.groupSet) {
                                if (m.categoryId.equals(catId)) {
                                    channels.add(m);
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelGrid.setAdapter(channelAdapter);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    
                } else {
                    //item was recently scrolled
                    if (!gridShown) {
                        //continue looping the task
                        new Handler().postDelayed(loadChannelsTask, 100);
                    }
                }
            }catch (Exception e) {
                    e.printStackTrace();
            }
        }
    };

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void attachBaseContext(Context newBase) {

        // The context is wrapped before onCreate runs, so the layouts and resources above load
        // through LocaleHelper's context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
}
