/*
 * Shows the catch-up listings for one channel. onCreate picks a TV, tablet or phone layout, wires
 * the day and program lists, and posts a form request. The JSON reply is filtered to archived
 * events and stored as the PlaybackState queue. The day list is bound to the sorted
 * EpgEvent.archiveDays, and the program list shows the queued events whose start date matches the
 * chosen day, held in the programs vector that the adapter is built over. Clicking a day refilters
 * at once, while moving the day selection refilters only after a 500 ms pause, through
 * imageWaitTask. Clicking a program builds a timeshift URL and opens the player.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
import app.adapters.EpgMobileAdapter;
import app.adapters.EpgTvAdapter;
import app.ui.ArchiveDayComparator;
import app.model.EpgEvent;
import app.ui.PlaybackState;
import app.ui.AppConfig2;
import app.util.LocaleHelper;

import com.playsupremetvapk.live.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpgListingsActivity extends AppCompatActivity {

    public RelativeLayout loadingLayout;
    public ArrayAdapter<String> dayAdapter;
    public EpgTvAdapter catchupAdapter;
    public EpgMobileAdapter mobileProgramAdapter;
    public EpgTvAdapter tvProgramAdapter;
    public ListView dayList;
    public ListView programList;
    /**
     * Every event from the last non-empty reply whose has_archive is "1". It is cleared before
     * such a reply is parsed and is then handed to PlaybackState.setQueue.
     */
    public Vector<EpgEvent> parsedPrograms = new Vector<EpgEvent>();
    /**
     * Events of the currently chosen day. The program adapter is constructed over this vector, so
     * the day handlers clear and refill it in place and then only notify that adapter instead of
     * building a new one.
     */
    public Vector<EpgEvent> programs = new Vector<EpgEvent>();
    /**
     * Form fields for the listings POST. getParams copies them into each request, and while this
     * is null the request carries no form fields.
     */
    public HashMap<String, String> requestParams;
    public String channelId;
    public String selectedDay;
    /**
     * Position in dayList of the day to show. Clicks and debounced selections set it, and
     * imageWaitTask reads it.
     */
    public int selectedDayIndex;
    /**
     * SystemClock.uptimeMillis() of the latest day selection, which imageWaitTask compares against
     * to detect a 500 ms pause.
     */
    public long lastSelectTime;
    public int durationMinutes;
    public String logo = "";
    public boolean isTablet;
    /**
     * sampleLoaded stops imageWaitTask from rescheduling once it has refiltered.
     * initialSelectionDone makes the very first onItemSelected callback a no-op.
     */
    public boolean sampleLoaded, initialSelectionDone;
    public ImageView sampleImage;
    /**
     * Debounce poller: while the latest selection is under 500 ms old it reposts itself every 100
     * ms. Once the pause is reached it hides sampleImage and refilters programs for
     * selectedDayIndex, as the day click handler does. Example: selections at 0 ms and 300 ms keep
     * it polling until roughly 800 ms, so only the second day is loaded.
     */
    public Runnable imageWaitTask = new Runnable() {
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastSelectTime > 500) { // 0.5 seconds
                    sampleLoaded = true;
                    sampleImage.setVisibility(View.GONE);
                    try {
                        selectedDay = EpgEvent.archiveDays.get(selectedDayIndex);
                        Log.d("EpgListingsActivity", "onItemClick: "+ selectedDay);
                        programs.clear();
                        for(int i=0;i< PlaybackState.queue.size();i++) {
                            // startTime is split at the space into "yyyy-MM-dd" and time. The date
                            // is reformatted as day, full month name and year in the default
                            // locale so it can equal a label in archiveDays. An unparsable date
                            // throws and aborts the whole refilter.
                            String[] parts = PlaybackState.queue.get(i).startTime.split(" ");
                            Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(parts[0]);
                            parts[0] =  new SimpleDateFormat("dd MMMM yyyy").format(date1);
                            if(parts.length!=0) {
                                if (parts[0].equals(EpgEvent.archiveDays.get(selectedDayIndex))) {
                                    programs.add(PlaybackState.queue.get(i));
                                }
                            }
                        }
                        // Use the adapter matching the layout chosen in onCreate: tvProgramAdapter
                        // on TV, catchupAdapter on tablets, mobileProgramAdapter on phones. Only
                        // the one for this device was created in loadEpgListings.
                        ArrayAdapter catchupAdapter = tvProgramAdapter;
                        if(!HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                            if(!isTablet) {
                                catchupAdapter = mobileProgramAdapter;
                            }else{
                                catchupAdapter = EpgListingsActivity.this.catchupAdapter;
                            }
                        }
                        catchupAdapter.notifyDataSetChanged();
                        programList.invalidate();
                        // A day change always starts at the first program of the new day.
                        programList.setSelection(0);
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                } else if (sampleLoaded != true) {
                    new Handler().postDelayed(imageWaitTask, 100);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    public RelativeLayout topLayout;
    public UiModeManager uiModeManager;
    public DisplayMetrics displayMetrics;
    /**
     * Turns an archived event into a timeshift stream URL and opens the player with it. It waits
     * for a result under request code 7645 so that onActivityResult can restore the full-screen
     * UI.
     */
    public void playProgram(EpgEvent epg) {
        try {
            String st1 = epg.startTime;
            String et1 = epg.endTime;

            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startDate = simpleDateFormat1.parse(st1);
            Date endDate = simpleDateFormat1.parse(et1);

            // Event length in milliseconds. Example: 20:15:00 to 21:45:00 gives 5,400,000 ms. days
            // is 0, hours is 0 because it also divides by a day's milliseconds, and min ends up
            // 90, the whole length in minutes.
            long difference = endDate.getTime() - startDate.getTime();
            int days = (int) (difference / (1000 * 60 * 60 * 24));
            int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60 * 24));
            int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
            durationMinutes = min;
            String start_date = epg.startTime.split(" ")[0];
            String start_time = epg.startTime.split(" ")[1];
            // Start time as date:HH-mm with the seconds dropped, so a start of "yyyy-MM-dd
            // 20:15:00" becomes "yyyy-MM-dd:20-15".
            String start_time_str = start_date + ":" + start_time.split(":")[0] + "-" + start_time.split(":")[1];
            // Path segments are the server base, portalKey and deviceId (the same values sent as
            // username and password in the listings request), the duration in minutes, the start,
            // and the channel id with a .ts suffix.
            String url = AppConfig2.serverUser + "/timeshift/" + AppConfig2.portalKey + "/" + AppConfig2.deviceId + "/" + durationMinutes + "/" + start_time_str + "/" + channelId + ".ts";
            Intent intent = new Intent(this, IjkVideoPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("logo", logo);
            intent.putExtra("description", "");
            intent.putExtra("duration", "");
            intent.putExtra("name", epg.title);
            intent.putExtra("isTv", "yes");
            startActivityForResult(intent, 7645);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Posts the listings request for channelId with requestParams as form fields. On success it
     * fills the shared queue, binds the day list with the last day selected, and binds the program
     * list to that day's events with its last entry selected. It needs dayList, programList,
     * uiModeManager and displayMetrics, which onCreate sets first.
     */
    public final void loadEpgListings() {
        RequestQueue requestQueue1 = Volley.newRequestQueue(this);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, AppConfig2.serverUser + "/player_api.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response2) {
                try {
                    // The loading overlay is hidden before parsing, so a malformed reply still
                    // removes it.
                    hideLoading();
                    JSONArray listings = new JSONObject(response2).getJSONArray("epg_listings");
                    // With an empty array, parsedPrograms keeps its previous contents, and those
                    // become the queue.
                    if(listings.length()>0)
                    {
                        parsedPrograms.clear();
                        for(int k=0;k<listings.length();k++)
                        {
                            // Events not marked "1" are dropped. A missing has_archive field
                            // throws and aborts the rest of the handler.
                            if(listings.getJSONObject(k).getString("has_archive").equals("1")) {
                                EpgEvent epgEvent = EpgEvent.fromJson(listings.getJSONObject(k));
                                parsedPrograms.add(epgEvent);
                            }
                        }
                    }

                    PlaybackState.setQueue(parsedPrograms);
                    // Day labels are sorted with ArchiveDayComparator before binding, so list
                    // positions and selectedDayIndex index the sorted order.
                    Collections.sort(EpgEvent.archiveDays, new ArchiveDayComparator(this));
                    if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                        dayAdapter = new ArrayAdapter(EpgListingsActivity.this, R.layout.text_item3big_tv,EpgEvent.archiveDays);
                    }else{
                        if(isTablet) {
                            dayAdapter = new ArrayAdapter(EpgListingsActivity.this, R.layout.text_item3big, EpgEvent.archiveDays);
                        }else{
                            dayAdapter = new ArrayAdapter(EpgListingsActivity.this, R.layout.text_item3big_mobile, EpgEvent.archiveDays);
                        }
                    }
                    dayList.setAdapter(dayAdapter);
                    try {
                        if (EpgEvent.archiveDays != null && !EpgEvent.archiveDays.isEmpty()) {
                            // The last sorted day is the default selection. Focus goes to the day
                            // list so that D-pad navigation starts there.
                            int lastFirstPosition = EpgEvent.archiveDays.size() - 1;
                            int firstVisiblePosition = lastFirstPosition;
                            dayList.requestFocus();
                            dayList.setSelection(firstVisiblePosition);
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Uses the same date reformatting as the day handlers, matched against the
                    // last day, so the first view shows the default day's events. programs was
                    // emptied in onCreate before the request.
                    for(int i=0;i< PlaybackState.queue.size();i++) {
                        String[] parts = PlaybackState.queue.get(i).startTime.split(" ");
                        Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(parts[0]);
                        parts[0] =  new SimpleDateFormat("dd MMMM yyyy").format(date1);
                        if(parts.length!=0) {
                            if (EpgEvent.archiveDays!=null && !EpgEvent.archiveDays.isEmpty()) {
                                int lastFirstPosition = EpgEvent.archiveDays.size() - 1;
                                int firstVisiblePosition = lastFirstPosition;
                                if (parts[0].equals(EpgEvent.archiveDays.get(firstVisiblePosition))) {
                                    programs.add(PlaybackState.queue.get(i));
                                }
                            }
                        }
                    }

                    // Only the adapter for the current device kind is created here, over programs.
                    // The day handlers later reuse that same instance.
                    ArrayAdapter catchupAdapter = tvProgramAdapter;
                    if(!HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                        if(!isTablet) {
                            mobileProgramAdapter = new EpgMobileAdapter(programs, EpgListingsActivity.this);
                            catchupAdapter = mobileProgramAdapter;
                        }else {
                            EpgListingsActivity.this.catchupAdapter = new EpgTvAdapter(programs, EpgListingsActivity.this);
                            catchupAdapter = EpgListingsActivity.this.catchupAdapter;
                        }
                    }else{
                        tvProgramAdapter = new EpgTvAdapter(programs, EpgListingsActivity.this);
                        catchupAdapter = tvProgramAdapter;
                    }
                    programList.setAdapter(catchupAdapter);
                    try {
                        // The first view focuses and selects the day's last program, whereas a
                        // later day change selects the first.
                        if (programs != null && !programs.isEmpty()) {
                            int lastFirstPosition = programs.size() - 1;
                            int firstVisiblePosition = lastFirstPosition;
                            programList.requestFocus();
                            programList.setSelection(firstVisiblePosition);
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error or timeout the overlay is hidden and both lists stay unbound.
                hideLoading();
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                // Returning null means the request carries no form fields.
                if (requestParams == null) {
                    return null;
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    // Every entry is copied into a new map on each call.
                    for (String key : requestParams.keySet()) {
                        params.put(key, requestParams.get(key));
                    }
                    return params;
                }
            }

        };
        int socketTimeout=10000;
        // Initial timeout of 10 s with one retry. Volley grows the timeout by current × 1.0, so
        // the retry waits 20 s.
        DefaultRetryPolicy policy=new DefaultRetryPolicy(socketTimeout,1,1.0f);
        stringRequest.setRetryPolicy(policy);
        // Caching is off, so every visit fetches current listings.
        stringRequest.setShouldCache(false);
        requestQueue1.add(stringRequest);
    }


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs for every result, not only request code 7645. On tablets the system UI is
        // hidden again after returning.
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tablet flag comes from a resource boolean, so it follows the resource qualifiers of
        // the current configuration.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("EpgListingsActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);
        uiModeManager = (UiModeManager)getSystemService(Context.UI_MODE_SERVICE);
        // TV detection takes precedence over the tablet flag. Each of the three layouts must
        // provide the view ids looked up below.
        if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_epg_listings_tv);
        }else {
            if(isTablet) {
                setContentView(R.layout.activity_epg_listings);
            }else{
                setContentView(R.layout.activity_epg_listings_mobile);
            }
        }
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Tablets go full screen with the system UI hidden and the action bar removed. Phones go
        // full screen with the screen kept on.
        if (isTablet == true) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = this.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            int sdkVersion = Build.VERSION.SDK_INT;
            HomeActivity.hideSystemUi(this);

        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            topLayout = findViewById(R.id.top_relative_layout);

            // Glide loads the background drawable, and the setting background colour shows while
            // it loads or if it fails.
            Glide.with(this).load(Integer.valueOf(R.drawable.back1133)).into(new CustomTarget() {
                @Override
                public void onLoadStarted(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(EpgListingsActivity.this, R.color.colorSettingBackground));
                }
                @Override
                public void onLoadFailed(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(EpgListingsActivity.this, R.color.colorSettingBackground));
                }
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable myDrawable = (Drawable) resource;
                    topLayout.setBackground(myDrawable);
                }
                @Override
                public void onLoadCleared(Drawable drawable) { }
            });
        }catch (Exception e)
        {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        loadingLayout = findViewById(R.id.loading_layout);
        // programs must be empty, because the first reply appends to it without clearing.
        programs.clear();
        sampleImage = (ImageView) findViewById(R.id.sample_img);
        initialSelectionDone = false;
        dayList = (ListView) findViewById(R.id.day_list);
        programList = (ListView) findViewById(R.id.catchup_program_list);
        // D-pad right moves from the day list to the first program. Returning false lets the list
        // handle the key as well.
        dayList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == event.ACTION_DOWN) {
                    try {
                        programList.setSelection(0);
                        programList.requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        programList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // D-pad left hands focus back to the day list, again without consuming the key.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == event.ACTION_DOWN) {
                    try {
                        dayList.requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        // The "chid" extra is required, since it is sent as stream_id and ends the timeshift URL.
        // "logo" is optional and defaults to empty.
        channelId = this.getIntent().getExtras().getString("chid");
        logo = this.getIntent().getExtras().containsKey("logo") ? this.getIntent().getExtras().getString("logo") : "";

        // A click refilters immediately, without the debounce used for selection changes.
        dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedDayIndex = position;
                    selectedDay = EpgEvent.archiveDays.get(selectedDayIndex);
                    Log.d("EpgListingsActivity", "onItemClick: "+ selectedDay);
                    programs.clear();
                    for(int i=0;i< PlaybackState.queue.size();i++) {
                        String[] parts = PlaybackState.queue.get(i).startTime.split(" ");
                        Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(parts[0]);
                        parts[0] =  new SimpleDateFormat("dd MMMM yyyy").format(date1);
                        if(parts.length!=0) {
                            if (parts[0].equals(EpgEvent.archiveDays.get(selectedDayIndex))) {
                                programs.add(PlaybackState.queue.get(i));
                            }
                        }
                    }
                    ArrayAdapter catchupAdapter = tvProgramAdapter;
                    if(!HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                        if(!isTablet) {
                            catchupAdapter = mobileProgramAdapter;
                        }else{
                            catchupAdapter = EpgListingsActivity.this.catchupAdapter;
                        }
                    }
                    catchupAdapter.notifyDataSetChanged();
                    programList.invalidate();
                    programList.setSelection(0);
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        dayList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       final int position, long id) {
                try {
                    Log.d("EpgListingsActivity", "onItemSelected: catList called...");
                    // The first callback, fired when the list first receives a selection, is
                    // ignored so it does not start a refilter.
                    if (initialSelectionDone == true) {
                        selectedDayIndex = position;
                        // A visible sampleImage means a poll is already pending, so only the
                        // timestamp moves. Otherwise a new poll starts and the image is shown as
                        // the waiting indicator.
                        if (sampleImage.getVisibility() == View.VISIBLE) {
                            lastSelectTime = SystemClock.uptimeMillis();
                        } else {
                            sampleLoaded = false;
                            new Handler().postDelayed(imageWaitTask, 100);
                            lastSelectTime = SystemClock.uptimeMillis();
                            sampleImage.setVisibility(View.VISIBLE);
                        }
                    }
                    initialSelectionDone = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        programList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // programs holds only the chosen day's events in list order, so the click position
                // indexes it directly.
                EpgEvent epg = programs.get(position);
                playProgram(epg);
            }
        });

        programList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       final int pos, long id) {
                try {
                    EpgEvent epg = programs.get(pos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        try {
            // Day labels are cleared before the new reply is parsed.
            EpgEvent.archiveDays.clear();
            showLoading();
            requestParams = new HashMap<String, String>();
            requestParams.clear();
            requestParams.put("username", AppConfig2.portalKey);
            requestParams.put("password", AppConfig2.deviceId);
            requestParams.put("action", "get_simple_data_table");
            requestParams.put("stream_id", channelId);
            // The request starts last, after every listener exists, because the reply binds
            // adapters and sets selections on these lists.
            loadEpgListings();
        }catch (Exception e)
        {
            e.printStackTrace();
        }


    }


    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * Both overlay helpers do nothing when the layout has no loading_layout.
     */
    public void hideLoading() {
        try {
            if(loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showLoading() {
        try {
            if(loadingLayout != null) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
