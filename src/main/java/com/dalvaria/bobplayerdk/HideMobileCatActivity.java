package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import app.ui.CategoriesResponseListener;
import app.ui.CategoryListListener;
import app.ui.CategoryRequest;
import app.ui.ErrorLogListener;
import app.ui.HideCategoryRequest;
import app.ui.HideMobileCatErrorListener;
import app.adapters.CategoryLockAdapter;
import app.storage.PlayerCategoryDatabase;

import com.playsupremetvapk.live.R;

import e.b.k.k_2;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class HideMobileCatActivity extends k_2 {
    public boolean isTablet;
    public Vector<String> liveCategories = new Vector<>();
    public Vector<String> vodCategories = new Vector<>();
    public Vector<String> seriesCategories = new Vector<>();
    public HashMap<String,String> requestParams;
    public ListView liveList;
    public ListView vodList;
    public ListView tvSeriesList;
    public CategoryLockAdapter liveAdapter;
    public CategoryLockAdapter vodAdapter;
    public CategoryLockAdapter seriesAdapter;
    public RelativeLayout topLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        setContentView(R.layout.activity_hide_mobile_cat);
        if (isTablet){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        }
        else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try{
            topLayout = findViewById(R.id.top_relative_layout);
            c.c.a.c_2.a(HideMobileCatActivity.this).a(Integer.valueOf(R.drawable.time_format_background))
                    .a(new c.c.a.s.j.c_2() {
                        @Override
                        public void b(Drawable placeholder) {
                            topLayout.setBackgroundColor(e.h.e.a.a(HideMobileCatActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void a(Drawable placeholder) {
                            topLayout.setBackgroundColor(e.h.e.a.a(HideMobileCatActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void a(Object resource, c.c.a.s.k.b transition) {
                            topLayout.setBackground((Drawable) resource);
                        }

                        @Override
                        public void c(Drawable placeholder) {

                        }

                    });
        }
        catch (Exception ex){
            topLayout.setBackgroundColor(e.h.e.a.a(HideMobileCatActivity.this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }

        liveList = findViewById(R.id.tv_list_is);
        vodList = findViewById(R.id.movies_list_is);
        tvSeriesList = findViewById(R.id.tvseries_list_is);
        liveList.setNextFocusRightId(R.id.movies_list_is);
        vodList.setNextFocusRightId(R.id.tvseries_list_is);
        tvSeriesList.setNextFocusLeftId(R.id.movies_list_is);
        vodList.setNextFocusLeftId(R.id.tv_list_is);

        liveCategories.clear();
        vodCategories.clear();
        seriesCategories.clear();
        Log.d("HideMobileCatActivity", "onCreate: load player categories");
        try {
            requestParams = new HashMap<String,String>();
            requestParams.clear();
            requestParams.put("username", AppConfig2.portalKey);
            requestParams.put("password", AppConfig2.deviceId);
            requestParams.put("action", "get_live_categories");
            loadLiveCategories();
        } catch (Exception e) {
            e.printStackTrace();
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int code) {
                        if ((code & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (code & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            new Handler().postDelayed(new Runnable(){
                                public void run() {

                                }
                            }, 2000);
                        }
                    }
                });
    }

    public final void loadLiveCategories(){

        p queue = d.a.a.a.a.d(HideMobileCatActivity.this);
        o stringRequest = new m(1,
                AppConfig2.serverUser+ AppConfig2.apiPathTertiary,
                new q.b() {
                    @Override
                    public void a(Object response) {
                        try {
                            liveCategories.clear();
                            // response
                            String Response = (String) response;
                            JSONArray live_array_categories = new JSONArray(Response);
                            for (int i = 0; i < live_array_categories.length(); i++) {
                                JSONObject item = live_array_categories.getJSONObject(i);
                                liveCategories.add(item.getString("category_name"));
                            }
                            loadVodCategories();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new q.a(){

                    @Override
                    public void a(u error) {
                        Log.e("mylog", "Volley error : " + error);
                    }

                }) {
            @Override
            public Map<String, String> d() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
            @Override
            public Map<String, String> j() {
                // Posting parameters to server url
                if(requestParams == null){
                    return null;
                }
                Map<String, String> params;

                params = new HashMap<>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }

                return params;
            }
        };
        stringRequest.s = new f_2(10000, 1, 1.0f);
        stringRequest.n = false;
        queue.a(stringRequest);
    }

    public final void loadSeriesCategories(){
        requestParams = new HashMap<String,String>();
        requestParams.clear();
        requestParams.put("username", AppConfig2.portalKey);
        requestParams.put("password", AppConfig2.deviceId);
        requestParams.put("action", "get_series_categories");
        p queue = d.a.a.a.a.d(HideMobileCatActivity.this);
        o stringRequest = new HideCategoryRequest(HideMobileCatActivity.this,
                1,
                AppConfig2.serverUser+AppConfig2.apiPathSecondary,
                new CategoriesResponseListener(HideMobileCatActivity.this),
                new ErrorLogListener(HideMobileCatActivity.this)) ;
        stringRequest.s = new f_2(10000, 1, 1.0f);
        stringRequest.n = false;
        queue.a(stringRequest);
    }

    public final void loadVodCategories(){
        requestParams = new HashMap<String,String>();
        requestParams.clear();
        requestParams.put("username", AppConfig2.portalKey);
        requestParams.put("password", AppConfig2.deviceId);
        requestParams.put("action", "get_vod_categories");
        p queue = d.a.a.a.a.d(HideMobileCatActivity.this);
        o stringRequest = new CategoryRequest(HideMobileCatActivity.this,
                1,
                AppConfig2.serverUser+AppConfig2.apiPathTertiary,
                new CategoryListListener(HideMobileCatActivity.this),
                new HideMobileCatErrorListener(HideMobileCatActivity.this)) ;
        stringRequest.s = new f_2(10000, 1, 1.0f);
        stringRequest.n = false;
        queue.a(stringRequest);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(c.d.a.a.j1.f_2.l(newBase));
    }

    public final void bindCategoryLists(){
        try{
            final PlayerCategoryDatabase db = new PlayerCategoryDatabase(HideMobileCatActivity.this);
            liveAdapter = new CategoryLockAdapter(HideMobileCatActivity.this,R.layout.text_item24_mobile, liveCategories, "live");
            liveList.setAdapter(liveAdapter);

            liveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        String status = "allowit";
                         ImageView cat_img = view.findViewById(R.id.cat_img);
                         TextView cat_name = view.findViewById(R.id.cat_name);

                        if(cat_img.getContentDescription().equals("allowit")){
                            Toast.makeText(HideMobileCatActivity.this,cat_name.getText().toString()+" category is blocked.", 0).show();
                            db.addLockedCategory(AppConfig2.serverPass+ cat_name.getText().toString(),"catptable");
                            cat_img.setBackgroundResource(R.drawable.lock_pic);
                            status = "lockit";
                        }
                        else{
                            Toast.makeText(HideMobileCatActivity.this,cat_name.getText().toString()+" category is unblocked.", 0).show();
                            db.removeLockedCategory(AppConfig2.serverPass+ cat_name.getText().toString(),"catptable");
                            cat_img.setBackgroundResource(R.drawable.allow_pic);
                        }
                        cat_img.setContentDescription(status);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            vodAdapter = new CategoryLockAdapter(HideMobileCatActivity.this,R.layout.text_item24_mobile, vodCategories, "vod");
            vodList.setAdapter(vodAdapter);

            vodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        String status = "allowit";
                        ImageView cat_img = view.findViewById(R.id.cat_img);
                        TextView cat_name = view.findViewById(R.id.cat_name);
                        if(cat_img.getContentDescription().equals("allowit")){
                            Toast.makeText(HideMobileCatActivity.this,cat_name.getText().toString()+" category is blocked.", 0).show();
                            db.addLockedCategory(AppConfig2.serverPass+ cat_name.getText().toString(),"movieptable");
                            cat_img.setBackgroundResource(R.drawable.lock_pic);
                            status = "lockit";
                        }
                        else{
                            Toast.makeText(HideMobileCatActivity.this,cat_name.getText().toString()+" category is unblocked.", 0).show();
                            db.removeLockedCategory(AppConfig2.serverPass+ cat_name.getText().toString(),"movieptable");
                            cat_img.setBackgroundResource(R.drawable.allow_pic);
                        }
                        cat_img.setContentDescription(status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            seriesAdapter = new CategoryLockAdapter(HideMobileCatActivity.this,R.layout.text_item24_mobile, seriesCategories, "series");
            tvSeriesList.setAdapter(seriesAdapter);

            tvSeriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        String status = "allowit";
                        ImageView cat_img = view.findViewById(R.id.cat_img);
                        TextView cat_name = view.findViewById(R.id.cat_name);
                        if(cat_img.getContentDescription().equals("allowit")){
                            Toast.makeText(HideMobileCatActivity.this,cat_name.getText().toString()+" category is blocked.", 0).show();
                            db.addLockedCategory(AppConfig2.serverPass+ cat_name.getText().toString(),"seriesptable");
                            cat_img.setBackgroundResource(R.drawable.lock_pic);

                            status = "lockit";
                        }
                        else{
                            Toast.makeText(HideMobileCatActivity.this,cat_name.getText().toString()+" category is unblocked.", 0).show();
                            db.removeLockedCategory(AppConfig2.serverPass+ cat_name.getText().toString(),"seriesptable");
                            cat_img.setBackgroundResource(R.drawable.allow_pic);
                        }
                        cat_img.setContentDescription(status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
