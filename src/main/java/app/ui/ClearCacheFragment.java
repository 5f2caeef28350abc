/*
 * Builds a settings screen with one button that wipes the app's locally stored data. onCreateView
 * picks one of three layouts by device type, opens the two database helpers and wires the button.
 * On click the handler deletes both databases, clears a fixed set of named preference files,
 * removes the cache directory tree, the .apk files in the external download folder and the
 * top-level entries of the internal files directory. It then shows a progress dialog for three
 * seconds, followed by a toast. focusClearButton lets another caller move focus onto the button
 * once the view exists.
 */
package app.ui;

import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.storage.CategoryDatabase2;
import app.storage.ChannelDatabase;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;

import java.io.File;

public class   ClearCacheFragment extends Fragment {

    /**
     * Both helpers are created in onCreateView, and the click handler null-checks them before
     * calling deleteDatabase.
     */
    public CategoryDatabase2 cacheManager;
    public ChannelDatabase dataManager;
    public DisplayMetrics displayMetrics;
    /**
     * Read from a boolean resource in onCreateView; together with the TV check it chooses among
     * the three layouts.
     */
    public boolean isTablet;

    public Button clearCacheButton;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, for
     * example after a configuration change.
     */
    public ClearCacheFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v;
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        final UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // The TV check comes first, so a device that is both a TV and reports isTablet gets the TV
        // layout.
        final boolean isTV = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);

        if(isTV)
            v= inflater.inflate(R.layout.fragment_clear_cache_tv, container, false);
        else if(isTablet)
            v = inflater.inflate(R.layout.fragment_clear_cache, container, false);
        else
            v = inflater.inflate(R.layout.fragment_clear_cache_mobile, container, false);


        cacheManager = new CategoryDatabase2(getActivity());
        dataManager = new ChannelDatabase(getActivity());

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Every one of the three layouts must contain clear_cache_btn. The key-listener call is
        // guarded, but setOnClickListener below is not, so a missing button would make
        // onCreateView throw.
        clearCacheButton = (Button) v.findViewById(R.id.clear_cache_btn);
        try {
            // The listener is given this fragment. Wrapping the call in try keeps a failure here
            // from stopping the click listener from being attached.
            clearCacheButton.setOnKeyListener(new SettingKeyListener(this));
        }catch (Exception e){
            e.printStackTrace();
        }

        clearCacheButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try
                {
                    // Any exception thrown inside this outer try is only logged, and every step
                    // after the failing one is skipped.
                    if(cacheManager!=null)
                        cacheManager.deleteDatabase();

                    if(dataManager!=null)
                        dataManager.deleteDatabase();

                    // Each call opens the preference file with that name. clear().apply() empties
                    // it in memory at once and writes the change to disk asynchronously.
                    SharedPreferences mainPreferenceManager = getActivity().getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE);
                    SharedPreferences mainPreferenceManager1 = getActivity().getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
                    SharedPreferences mainPreferenceManager2 = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    SharedPreferences mainPreferenceManager3 = getActivity().getSharedPreferences("StbHwPreferences", Context.MODE_PRIVATE);
                    SharedPreferences mainPreferenceManager4 = getActivity().getSharedPreferences("livetvPreferences", Context.MODE_PRIVATE);
                    SharedPreferences mainPreferenceManager5 = getActivity().getSharedPreferences("vodPreferences", Context.MODE_PRIVATE);
                    SharedPreferences mainPreferenceManager6 = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
                    SharedPreferences mainPreferenceManager7 = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                    SharedPreferences mainPreferenceManager8 = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    SharedPreferences mainPreferenceManager9 = getActivity().getSharedPreferences("MainScreenPreferences", Context.MODE_PRIVATE);
                    SharedPreferences mainPreferenceManager10 = getActivity().getSharedPreferences("SortManagementPref", Context.MODE_PRIVATE);
                    SharedPreferences mainPreferenceManager11 = getActivity().getSharedPreferences("stblanguagepref", Context.MODE_PRIVATE);
                    SharedPreferences mainPreferenceManager12 = getActivity().getSharedPreferences("loginauthprefs", Context.MODE_PRIVATE);
                    SharedPreferences mainPreferenceManager13 = getActivity().getSharedPreferences("backgroundPref", Context.MODE_PRIVATE);

                    mainPreferenceManager.edit().clear().apply();
                    mainPreferenceManager1.edit().clear().apply();
                    mainPreferenceManager2.edit().clear().apply();
                    mainPreferenceManager3.edit().clear().apply();
                    mainPreferenceManager4.edit().clear().apply();
                    mainPreferenceManager5.edit().clear().apply();
                    mainPreferenceManager6.edit().clear().apply();
                    mainPreferenceManager7.edit().clear().apply();
                    mainPreferenceManager8.edit().clear().apply();
                    mainPreferenceManager9.edit().clear().apply();
                    mainPreferenceManager10.edit().clear().apply();
                    mainPreferenceManager11.edit().clear().apply();
                    mainPreferenceManager12.edit().clear().apply();
                    mainPreferenceManager13.edit().clear().apply();


                    // A failed cache deletion is swallowed here so the download-folder and
                    // files-directory steps still run.
                    try {
                        ClearCacheFragment.deleteRecursive(getActivity().getCacheDir());
                    } catch (Exception e) {

                    }


                    try {
                        // If the folder is missing it is only created, and nothing is deleted on
                        // that click. Otherwise only direct children whose names end in ".apk" are
                        // removed. The match is case-sensitive, so "x.APK" stays, and subfolders
                        // are not searched.
                        String sdcardPath = Environment.getExternalStorageDirectory() + "/download/";
                        File sdcardDir = new File(sdcardPath);
                        if (!sdcardDir.exists())
                            sdcardDir.mkdirs();
                        else {
                            // check in given folder only
                            File[] files = sdcardDir.listFiles();
                            if (files != null) {
                                for (int i = 0; i < files.length; i++) {
                                    String fileName = files[i].getName();
                                    if (fileName.endsWith(".apk")) {
                                        File aFile = files[i];
                                        aFile.delete();
                                    }
                                }

                            }

                        }
                    } catch (Exception e) {

                    }


                    try {
                        // Only top-level entries are deleted. File.delete fails on a non-empty
                        // directory, so such directories and their contents remain.
                        File dir = new File(getActivity().getFilesDir().getAbsolutePath());

                        if (dir.exists() ) {
                            File[] files = dir.listFiles();
                            if (files != null) {
                                for (int i = 0; i < files.length; i++) {
                                    files[i].delete();
                                }
                            }
                        }

                        final Context context = getActivity();
                        // All deletions above have already run synchronously. The dialog only
                        // gives feedback and stays up for the fixed delay below, however long the
                        // work took.
                        final ProgressDialog progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage(getResources().getString(R.string.refreshing_please_wait));
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(true);
                        progressDialog.show();

                        // new Handler() binds to the current thread's looper, which is the main
                        // thread because this runs inside onClick. After 3000 ms it dismisses the
                        // dialog and shows the toast.
                        new Handler().postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                // The dialog is cancelable, so the user may already have closed
                                // it. dismiss is called only while it is still showing.
                                if(progressDialog.isShowing())
                                {
                                    if(progressDialog!=null)
                                    {
                                        progressDialog.dismiss();
                                    }
                                }

                                // The toast appears whether the dialog was dismissed here or
                                // cancelled earlier by the user. It uses the context captured when
                                // the button was clicked.
                                Toast ts=Toast.makeText(context,context.getString(R.string.all_data_refreshed),Toast.LENGTH_LONG);
                                ts.show();

                            }
                        },3000);
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });


        return v;
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Deletes depth-first: it removes every child, recursing into subdirectories, and then the
     * directory itself. Example: a directory a holding b.txt and an empty folder c deletes b.txt,
     * then c, then a, and returns true. It stops and returns false at the first child that fails,
     * leaving the remaining entries in place. A null path, or one that is neither a file nor a
     * directory (such as a missing path), returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()){
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory,
                        children[i]));
                if (!success) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        }else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        } else {
            return false;
        }
    }

    /**
     * Before onCreateView has run, clearCacheButton is still null. The resulting exception is
     * caught and logged, and focus does not change.
     */
    public void focusClearButton(){
        try {
            clearCacheButton.requestFocus();
        }catch (Exception err){
            err.printStackTrace();
        }
    }


}
