/*
 * Shows a movie browser with a category list on one side and a paged movie list on the other,
 * filled by background loads through StalkerProtocol. Every load goes through one queue of
 * LoadRequest entries: startNextDownload runs only the head as a ChannelLoadTask, and
 * onLoadFinished removes that head and starts the next, so one request is in flight at a time. The
 * first request fetches the categories, publishes progress to build the category list, then
 * fetches movies of the first category. ChannelAdapter reads rows from PlaybackState.seasons or a
 * category's episodes and queues the missing page for any row not fetched yet. Typed search text
 * is routed through the shared itemsHolder category, which collects the results.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.LogFormatter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import app.util.LocaleHelper;
import app.ui.AppConfig2;
import app.ui.CategoryAdapter2;
import app.ui.ConfigHolder;
import app.ui.DateCalculator;
import app.ui.Movie;
import app.ui.PlaybackState;
import app.ui.SearchFocusListener;
import app.ui.StalkerProtocol;
import app.ui.Category;

import com.playsupremetvapk.live.R;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Implements SearchView.OnQueryTextListener so that every change of the search text reruns search.
 */
public class MoviesActivity extends Activity implements SearchView.OnQueryTextListener
{
    /**
     * One adapter reused for whatever category is shown; its category field is swapped instead of
     * building a new adapter. It is created lazily by the first category click, PIN match, refresh
     * or finished load.
     */
    public ChannelAdapter channelAdapter;

    public ListView categoryList, vodChannelList;

    public ImageView vodLogo;
    public TextView vodName;

    public Thread playerThread;
    
    /**
     * initialLoad stays true until the first refreshChannels call installs the category adapter,
     * and category clicks are ignored until then. selectedIndex keeps the position of the last
     * clicked category.
     */
    public boolean initialLoad = true; public int selectedIndex;
    
    /**
     * Kept so onLoadFinished can skip building a second error dialog while one is still showing.
     */
    public AlertDialog alertDialog = null;

    /**
     * Called after a submitted query, once the keyboard is hidden; it has no body.
     */
    public final void onSearchDone()
    {
        
    }

    /**
     * Appends movies from a search or filter load to itemsHolder, skipping censored ones. It runs
     * on the load task's worker thread, so it locks itemsHolder against clearItems on the UI
     * thread. Null input is ignored.
     */
    public final void addItems(Vector<Movie> items)
    {
        if (items == null)
            return;

        synchronized (itemsHolder)
        {
            for (Movie item : items)
            {
                if (!item.censored)
                    itemsHolder.episodes.add(item);
            }
        }

    }

    /**
     * Empties the collected results under the same lock as addItems. search calls it before each
     * query, and the task's search branch calls it again when the request count is 0.
     */
    public final void clearItems()
    {
        synchronized (itemsHolder)
        {
            if (itemsHolder.episodes != null)
                itemsHolder.episodes.clear();
        }
    }

    public void resetState()
    {
        if (Build.VERSION.SDK_INT >= 11);

    }
    
    public void resetAdapterState()
    {
        if (Build.VERSION.SDK_INT >= 11);

    }

    /**
     * Background load for one queued request. The server call depends on the request: a null
     * category fetches the category list, a loaded category with searchQuery or searchKey set runs
     * a search or filter, and any other category fetches a page of its movies. The cancelled flag
     * is checked only at the end of each pass of the retry loop.
     */
    public class ChannelLoadTask extends AsyncTask<String, String, String>
    {
        /**
         * The activity whose loading flag, search fields and result list the task reads and
         * writes.
         */
        public MoviesActivity owner;

        public int offset;
        public int count;

        /**
         * Set by startNextDownload and the back key. It only stops further retry passes; a server
         * call already running still finishes.
         */
        public boolean cancelled;
        public Category category;

        public ChannelLoadTask(MoviesActivity owner, Category category, int offset, int count)
        {
            this.owner = owner;
            this.offset = offset;
            this.count = count;
            this.category = category;
        }

        @Override
        public String doInBackground(String... args)
        {
            // Set here as well as in startNextDownload, so refreshChannels treats the activity as
            // busy while the task runs.
            owner.loading = true;

            boolean retry = false;

            // Counts 403 replies to the category fetch. With ++retryCount < 3 the first and second
            // 403 cause a retry and the third does not, so the list is requested at most three
            // times.
            int retryCount = 0;

            do
            {
                // a session is opened on the first run and again before each retry
                if (retry || ConfigHolder.firstValue == null)
                {
                    // The handshake result is stored in ConfigHolder.firstValue and is passed as
                    // the session value to every later call, in this task and in later ones.
                    String ret = StalkerProtocol.handshake(ConfigHolder.secondValue, null);

                    ConfigHolder.firstValue = ret;

                    // Any nonzero status, 2 included, ends the task with no data; onPostExecute
                    // still runs and advances the queue.
                    int status = StalkerProtocol.fetchProfile(ConfigHolder.secondValue, null, ret, owner);

                    if (status == 2)
                    {
                    	return null;
                    }
                    
                    if (status != 0)
                        return null;
                }

                // Cleared before the server calls so that only a fresh 403 below starts another
                // pass.
                retry = false;

                Vector<Category> categories = null;
                Vector<Movie> vodChannels = null;

                Vector<Movie> items = null;

                // Search branch. itemsHolder arrives here with loaded set by search(), and
                // search() queues it with count 0, so a new query clears older results before the
                // new ones are added.
                if (category != null && category.loaded && owner.searchQuery != null)
                {
                    items = StalkerProtocol.searchCategoryMovies(ConfigHolder.secondValue, null, ConfigHolder.firstValue, category, count, owner.searchQuery);
                    if (count == 0)
                        owner.clearItems();
                    owner.addItems(items);
                }                    
                
                else if (category != null && category.loaded && owner.searchKey != null)
                {
                    // Filter branch, reached only when searchQuery is null; results are appended
                    // without clearing.
                    items = StalkerProtocol.filterCategoryMovies(ConfigHolder.secondValue, null, ConfigHolder.firstValue, category, count, owner.searchKey);
                    owner.addItems(items);
                }
                else if (category == null)
                {
                    // A request without a category is the start-up load: fetch the category list
                    // first.
                    categories = StalkerProtocol.getCategories(ConfigHolder.secondValue, null, ConfigHolder.firstValue);

                    // On a 403 the loop makes another pass, which opens a new session before
                    // asking again.
                    if (StalkerProtocol.lastError == 403 && ++retryCount < 3)
                    {
                        retry = true;
                    }
                    // With categories present, register them in PlaybackState, let the UI thread
                    // build the category list, then load one page for the first category only,
                    // since the loop breaks after its first pass.
                    if (!categories.isEmpty())
                    {
                    	
                        PlaybackState.addNewMovies(categories, MoviesActivity.this);
                        // onProgressUpdate then runs refreshChannels on the UI thread with this
                        // task's category, which is null for the start-up load.
                        publishProgress(args);

                        for (Category vod : categories)
                        {
                            vodChannels = StalkerProtocol.getCategoryMovies(ConfigHolder.secondValue, null, ConfigHolder.firstValue, vod, offset, count);
                            // The first category's page is handed to PlaybackState.addSeasons.
                            PlaybackState.addSeasons(vodChannels);

                            break;
                        }
                    }
                }
                else
                {
                    // Plain page load of the request's category with its offset and count.
                    vodChannels = StalkerProtocol.getCategoryMovies(ConfigHolder.secondValue, null, ConfigHolder.firstValue, category, offset, count);
                    PlaybackState.addSeasons(vodChannels);
                }
            }
            while (retry && !cancelled);

            // Always returns null; results reach the UI only through PlaybackState, the category
            // objects and itemsHolder.
            return null;
        }

        @Override
        public void onPostExecute(String file_url)
        {
            // Runs on the UI thread and hands back to the activity, which dequeues this request
            // and starts the next one.
            owner.onLoadFinished(category);
        }

        @Override
        public void onProgressUpdate(String... progress)
        {
            // Passes the task's own category, which is null during the start-up load.
            refreshChannels(category);
        }

    }

    /**
     * Queues a load unless an equal request is already in the list, then tries to start the head.
     * Since the running request stays at index 0 until onLoadFinished, a request equal to the
     * running one is dropped too. Example: getView asking twice for offset 2 and count 3 of one
     * category queues it once.
     */
    public void enqueueLoad(Category category, int offset, int count)
    {
        LoadRequest req = new LoadRequest(category, offset, count);

        boolean found = false;

        for (LoadRequest r : pendingRequests)
        {
            if (r.equals(req))
            {
                found = true;
                LogFormatter.log("found same download item ", offset, " ", count, "downloads");
                break;
            }
        }

        if (!found)
        {
            pendingRequests.add(req);
        }

        // Does nothing if a load is running; the queue then moves on from onLoadFinished.
        startNextDownload();
    }

    /**
     * Queue entry for one load. It is compared by value so that repeated getView calls on the same
     * unfetched row collapse into one entry.
     */
    public class LoadRequest
    {
        public LoadRequest(Category category, int offset, int count)
        {
            this.category = category;
            this.offset = offset;
            this.count = count;
        }

        @Override
        public boolean equals(Object rhs)
        {
            if (!(rhs instanceof LoadRequest))
                return false;

            LoadRequest o = (LoadRequest) rhs;

            // Two requests without a category are equal whatever their offset and count, so only
            // one category-list load can be waiting.
            if (o.category == null && category == null)
                return true;

            if (o.category == null || category == null)
                return false;

            // A category and its itemsHolder copy differ in loaded, so a search request never
            // matches a page request for the same category name.
            if (o.category.loaded != category.loaded)
                return false;

            // Category names compare ignoring case.
            if (!o.category.category.equalsIgnoreCase(category.category))
                return false;

            return o.offset == offset && o.count == count;
        }

        public int offset;
        public int count;

        public Category category;

    }

    /**
     * Adapter for the movie list of one category. Its row count is the category total, which may
     * exceed the movies fetched so far; rows past them show as placeholders and queue their page
     * until onLoadFinished calls notifyDataSetChanged.
     */
    public class ChannelAdapter extends BaseAdapter
    {
        public LayoutInflater inflater;

        @Override
        public int getCount()
        {
            // The total, not the fetched count, so the list has its full length before every page
            // has arrived.
            return category.total;
        }

        @Override
        public Object getItem(int position)
        {
            // Negative positions, such as the list's invalid position, give null.
            if (position < 0)
                return null;

            Category item;

            // The unloaded "*" category reads from PlaybackState.seasons instead of its own
            // episodes.
            if (category.category.equalsIgnoreCase("*") && !category.loaded)
            {
                if (position < PlaybackState.seasons.size())
                {
                    return PlaybackState.seasons.get(position);
                }
                else if (position < category.total)
                {
                    item = category;
                }
                else
                {
                    return PlaybackState.seasons.get(position);
                }
            }
            else if (position < category.episodes.size())
            {
                return category.episodes.get(position);
            }
            else if (position < category.total)
            {
                item = category;
            }
            else
            {
                return category.episodes.get(position);
            }

            // Page index from the position. Example: with pageSize 14, position 30 gives offset 2
            // and a request for (2, 3). Returning null means callers must handle a row that is not
            // fetched yet.
            int offset = position / item.pageSize;

            enqueueLoad(item, offset, offset + 1);
            return null;
        }

        /**
         * Renders title, date label and lock icon for a fetched movie, or a "Loading..." row that
         * queues the page holding that position.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent)
        {

            if (convertView == null)
            {
                // Inflates a row only when the list has none to recycle.
                convertView = inflater.inflate(R.layout.category_text_item92, parent, false);
            }

            Category item = null;

            TextView text = (TextView) convertView.findViewById(R.id.label);
            TextView pubDate = (TextView) convertView.findViewById(R.id.pub_date);

            ImageView lock = (ImageView) convertView.findViewById(R.id.movie_lock);

            // Same source choice as getItem: seasons for the unloaded "*" category, episodes
            // otherwise.
            if (category.category.equalsIgnoreCase("*")
                    && !category.loaded)
            {
                if (position < PlaybackState.seasons.size() || position >= category.total)
                {
                    Movie movie = PlaybackState.seasons.get(position);

                    String date;

                    text.setText(movie.title);

                    // A literal "null" string for the added date gets a fixed label; any other
                    // value is normalized by dateCalculator and turned into a relative label by
                    // formatDateLabel.
                    if (movie.added.equals("null"))
                    {
                        pubDate.setText("January 1970");
                    }
                    else
                    {
                        date = dateCalculator.normalizeDate(movie.added);
                        pubDate.setText(formatDateLabel(date));
                    }

                    // Lock visibility is set in both cases because recycled rows keep the previous
                    // movie's state.
                    if (movie.censored)
                    {
                        lock.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        lock.setVisibility(View.GONE);
                    }

                    return convertView;
                }

                item = category;
            }
            else if (position < category.episodes.size() || position >= category.total)
            {
                // Same rendering as above, for a category's own episodes.
                Movie movie = category.episodes.get(position);

                String date;

                text.setText(movie.title);

                if (movie.added.equals("null"))
                {
                    pubDate.setText("January 1970");
                }
                else
                {
                    date = dateCalculator.normalizeDate(movie.added);
                    pubDate.setText(formatDateLabel(date));
                }

                if (movie.censored)
                {
                    lock.setVisibility(View.VISIBLE);
                }
                else
                {
                    lock.setVisibility(View.GONE);
                }


                return convertView;
            }
            else
            {
                item = category;
            }

            // Same page arithmetic as getItem, e.g. position 30 with pageSize 14 queues (2, 3).
            int offset = position / item.pageSize;


            enqueueLoad(item, offset, offset + 1);

            // Placeholder text until notifyDataSetChanged after the load redraws this row.
            text.setText("Loading...");
            pubDate.setText("");

            return convertView;
        }

        public ChannelAdapter(Context context)
        {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Position of the last getItemId call; -1 until then.
         */
        public int lastItemId = -1;

        @Override
        public long getItemId(int position)
        {
            if (Build.VERSION.SDK_INT >= 11);

            // The row position is used as its id.
            lastItemId = position;
            return position;
        }

        public Category category;
    }

    /**
     * Last search text with spaces replaced by %20. It stays set afterwards, so any later load of
     * a category with loaded set takes the search branch.
     */
    public String searchQuery;
    /**
     * Filter key; search called from text changes always sets it to null.
     */
    public String searchKey;

    public SearchView searchView;

    /**
     * Asks for the parental PIN before opening a category whose height is nonzero. On a match it
     * does what a direct category click does: point the shared adapter at the category, queue its
     * first page if less than one page is fetched, and attach the adapter.
     */
    public void showPinDialog(final Category category)
    {
        try
        {
            final Dialog dialog = new Dialog(this);

            LayoutInflater inflater = getLayoutInflater();
            View lock_dialog = inflater.inflate(R.layout.lock_dialog, null);
            final EditText etPassword = (EditText) lock_dialog.findViewById(R.id.lock_et);
            Button btOk = (Button) lock_dialog.findViewById(R.id.lock_ok_button);
            Button btCancel = (Button) lock_dialog.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(lock_dialog);

            try
            {
                // A failure to clear the background is only logged; the dialog is still shown.
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            btOk.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Empty or blank input is rejected before comparing with the PIN.
                    if (LogFormatter.equalsText(etPassword, "") || LogFormatter.isBlank(etPassword))
                    {
                        Toast.makeText(MoviesActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                    else if (LogFormatter.equalsText(etPassword, StalkerProtocol.parentPassword))
                    {

                        // The adapter may not exist yet if no load has finished.
                        if (channelAdapter == null)
                            channelAdapter = new ChannelAdapter(MoviesActivity.this);

                        channelAdapter.category = category;

                        if (category.category.equalsIgnoreCase("*")
                                && !category.loaded)
                        {
                            // For the "*" category the fetched count is the size of
                            // PlaybackState.seasons; e.g. 10 seasons with pageSize 14 queues page
                            // 0.
                            if (PlaybackState.seasons.size() < category.pageSize)
                            {
                                enqueueLoad(category, 0, 1);
                            }
                        }
                        else if (category.total == 0 || category.episodes.size() < category.pageSize)
                        {
                            // A total of 0 means the size is not known yet, so page 0 is queued as
                            // well.
                            enqueueLoad(category, 0, 1);
                        }

                        channelAdapter.notifyDataSetChanged();
                        // Reattaching the adapter rebinds the list from its first row.
                        vodChannelList.setAdapter(channelAdapter);

                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                    else
                    {
                        Toast.makeText(MoviesActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            btCancel.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (dialog.isShowing())
                        dialog.dismiss();

                }
            });

            dialog.show();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * True from startNextDownload until onLoadFinished; keeps a second task from starting.
     */
    public boolean loading;
    /**
     * Waiting and running loads in order; while loading is true, index 0 is the request being run.
     */
    public List<LoadRequest> pendingRequests = new ArrayList<LoadRequest>();

    /**
     * Starts the queue head if nothing is running. The head is not removed here; onLoadFinished
     * removes it after the task ends.
     */
    public void startNextDownload()
    {
        if (pendingRequests.isEmpty())
            return;
        if (loading)
            return;

        LoadRequest req = pendingRequests.get(0);

        loading = true;

        // The earlier task only gets its flag set; it is not interrupted.
        if (loadTask != null)
            loadTask.cancelled = true;

        // execute runs doInBackground on AsyncTask's worker thread and the callbacks on the UI
        // thread.
        loadTask = new ChannelLoadTask(this, req.category, req.offset, req.count);
        loadTask.execute();

        resetAdapterState();
    }

    /**
     * Called from the task's progress update. The first call only installs the category list from
     * PlaybackState.getPendingItems and ends the start-up phase. Later calls use the first pending
     * title's category when none is given, create the adapter if missing, or, while a load runs,
     * switch to a loaded category and redraw.
     */
    public void refreshChannels(Category category)
    {
    	if (initialLoad)
        {
    		categoryList.setAdapter(new CategoryAdapter2(MoviesActivity.this, PlaybackState.getPendingItems()));
    		categoryList.invalidate();
    		
            initialLoad = false;
            return;
        }
        if (category == null)
        {
            String channel = PlaybackState.getPendingTitles().get(0);
            // Category.byTitle maps a title to its Category object.
            category = Category.byTitle.get(channel);
        }
        
        if (channelAdapter == null && category!= null)
        {
            channelAdapter = new ChannelAdapter(this);
            channelAdapter.category = category;
            vodChannelList.setAdapter(channelAdapter);
        }
        else if (channelAdapter == null || !loading)
            return;
        else
        {
            // The adapter moves to the loaded category only if it shows an unloaded one, so search
            // results in itemsHolder replace the plain category.
            if (category.loaded && !channelAdapter.category.loaded)
                channelAdapter.category = category;

            channelAdapter.notifyDataSetChanged();

            if (Build.VERSION.SDK_INT >= 11);
        }

        vodChannelList.invalidate();
    }

    /**
     * Completion of the head request, on the UI thread; ignored once the activity is destroyed. It
     * creates or refreshes the adapter, dequeues the head, clears loading, starts the next
     * request, then shows one error dialog if the last server call reported an error.
     */
    public void onLoadFinished(Category category)
    {
        if (destroyed)
            return;

        try
        {
            if (channelAdapter == null)
            {
                if (category == null && !PlaybackState.getPendingTitles().isEmpty())
                {
                    String channel = PlaybackState.getPendingTitles().get(0);
                    category = Category.byTitle.get(channel);
                }
                if(category != null)
                {
                	channelAdapter = new ChannelAdapter(MoviesActivity.this);
                	channelAdapter.category = category;
                    vodChannelList.setAdapter(channelAdapter);
                }
            }
            else
            {
                if (category != null && category.loaded && !channelAdapter.category.loaded)
                    channelAdapter.category = category;

                channelAdapter.notifyDataSetChanged();

                if (Build.VERSION.SDK_INT >= 11);

                vodChannelList.invalidate();
            }

            // Removing index 0 relies on the head being the request that just finished, which
            // holds while only startNextDownload starts tasks.
            pendingRequests.remove(0);
            loading = false;

            resetState();

            // Must follow loading = false; otherwise startNextDownload returns at once and the
            // queue stops.
            startNextDownload();

            // Any nonzero StalkerProtocol.lastError shows a dialog unless one is already showing.
            if (StalkerProtocol.lastError != 0 && !(alertDialog != null && alertDialog.isShowing()))
            {
                 // AppConfig2.selectedIndex 1 picks the account message; any other value picks the
                 // connection message.
                 if (AppConfig2.selectedIndex == 1)
                {
                    alertDialog = new AlertDialog.Builder(MoviesActivity.this).create();
                    alertDialog.setTitle("Account Expired");
                    alertDialog.setMessage("Please contact your provider.\nOR \nExit dialog and go to servers option. and connect to your server again.");

                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which)
                                {
                                    dialog.cancel();
                                }
                            });
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {

                        @Override
                        public void onDismiss(
                                DialogInterface dialog)
                        {
                            // Dismissing the dialog, by OK or otherwise, closes the activity.
                            finish();
                        }
                    });
                 }
                 else
                 {
                     alertDialog = new AlertDialog.Builder(MoviesActivity.this).create();
                     alertDialog.setTitle("Error");
                     alertDialog.setMessage("Please make sure that your device is properly connected to Internet.\nOR \nExit dialog and go to servers option. and connect to your server again.");

                     alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                             new DialogInterface.OnClickListener()
                             {
                                 public void onClick(
                                         DialogInterface dialog,
                                         int which)
                                 {
                                     dialog.cancel();
                                 }
                             });
                     alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                     {

                         @Override
                         public void onDismiss(
                                 DialogInterface dialog)
                         {
                             finish();
                         }
                     });
                 }
                
                // show can throw when the window is gone; the exception is ignored.
                try
                {
                	alertDialog.show();

                }
                catch (Exception e)
                {

                }


            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * True only when an active network reports connected; checked before a movie click is handled.
     */
    public boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * The most recently started task; cleared by onDestroy and the back key.
     */
    public ChannelLoadTask loadTask;

    /**
     * Set in onDestroy; stops pollTask and makes onLoadFinished return early.
     */
    public boolean destroyed;

    /**
     * Re-posts itself every 1000 ms until destroyed is set, and does no other work.
     */
    public Runnable pollTask = new Runnable()
    {

        @Override
        public void run()
        {
            if (destroyed)
                return;

            // new Handler() binds to the calling thread's looper, here the main thread.
            new Handler().postDelayed(pollTask, 1000);

        }
    };

    /**
     * Normalizes movie dates and counts days for formatDateLabel.
     */
    public DateCalculator dateCalculator;

    @Override
    public void onDestroy()
    {
        // Set first so that callbacks still queued on the UI thread see it.
        destroyed = true;

        // cancel(true) interrupts the worker, and AsyncTask then skips onPostExecute, so
        // onLoadFinished is not called for this task.
        if (loadTask != null)
            loadTask.cancel(true);

        loadTask = null;

        if (playerThread != null && playerThread.isAlive())
            playerThread.stop();

        playerThread = null;

        super.onDestroy();
    }

    @Override
    public void attachBaseContext(final Context base)
    {
        // The base context is wrapped by LocaleHelper before the activity uses it.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movies);

        // Full-screen window; the action bar is hidden below if there is one.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View decorView = getWindow().getDecorView();

        decorView.setSystemUiVisibility(8);

        ActionBar actionbar = getActionBar();
        if (actionbar != null)
            actionbar.hide();



        dateCalculator = new DateCalculator();

        // These registries are static and shared, so they are emptied to keep a new instance from
        // showing an earlier one's data; the start-up load refills them.
        PlaybackState.seasons.clear();
        PlaybackState.pendingItems.clear();

        Category.byTitle.clear();
        Category.byId.clear();

        Movie.byName.clear();
        Movie.byId.clear();

        searchView = (SearchView) findViewById(R.id.searchView1);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search ....");

        try
        {

            // SearchView's inner views are looked up by framework id name; if any is missing the
            // exception is caught and the default icons stay.
            int searchImgId = getResources().getIdentifier("android:id/search_mag_icon", null, null);
            ImageView v = (ImageView) searchView.findViewById(searchImgId);
            v.setImageResource(R.drawable.searchicon);

            int closeIconId = getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeIcon = (ImageView) searchView.findViewById(closeIconId);

            // A zero-size layout plus GONE keeps the close button from taking space.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);

            closeIcon.setLayoutParams(layoutParams);
            closeIcon.setVisibility(View.GONE);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        int searchPlateId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        // Null when the plate id is not found, in which case the text styling below is skipped.
        View searchPlate = searchView.findViewById(searchPlateId);
        if (searchPlate != null)
        {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }

        if(searchPlate != null)
        {
        	int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            EditText searchText = (EditText) searchPlate.findViewById(searchTextId);

            if (searchText != null)
            {
                searchText.setTextColor(Color.WHITE);
                // White text with a grey hint.
                searchText.setHintTextColor(Color.parseColor("#BDBDBD"));
            }

            try
            {
                // the cursor drawable is only reachable through the hidden field
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                // A reflection failure is ignored and the default cursor stays.
                field.set(searchText, R.drawable.searchview_cursor_color);
            }
            catch (Exception e)
            {
            }
            
        }
        

        searchView.setOnQueryTextListener(this);

        // SearchFocusListener gets the plate view, which may be null.
        searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this, searchPlate));

        vodName = (TextView) findViewById(R.id.vod_name);

        vodLogo = (ImageView) findViewById(R.id.vod_logo);

        categoryList = (ListView) findViewById(R.id.cat_list);

        vodChannelList = (ListView) findViewById(R.id.vod_chan_list);



        // Category click: ignored during start-up. Categories with height 0 open directly; any
        // other height needs the PIN.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    final View view, int position, long id)
            {
                if (initialLoad)
                {
                    return;
                }
                
                selectedIndex = position;
                
                // position indexes the same getPendingItems list given to CategoryAdapter2.
                final Category category = PlaybackState.getPendingItems().get(position);
 
                if (category.height == 0)
                {

                    if (channelAdapter == null)
                        channelAdapter = new ChannelAdapter(MoviesActivity.this);

                    channelAdapter.category = category;

                    if (category.category.equalsIgnoreCase("*")
                    		&&  !category.loaded)
                    {
                        // Page 0 is queued only when less than one page of seasons is fetched.
                        if (PlaybackState.seasons.size() < category.pageSize)
                        {
                            enqueueLoad(category, 0, 1);
                        }
                    }
                    else if (category.total == 0 || category.episodes.size() < category.pageSize)
                    {
                        // Unknown size or less than a page fetched queues page 0.
                        enqueueLoad(category, 0, 1);
                    }
                    channelAdapter.notifyDataSetChanged();
                    vodChannelList.setAdapter(channelAdapter);
                }
                else
                {
                	showPinDialog(category);
                }
            }
        });

        // Movie click: looks the movie up in the same source the adapter uses and only records it
        // in PlaybackState. Positions past the fetched movies are ignored.
        vodChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView,
                                    final View view, int position, long id)
            {
                try
                {
                	if(isOnline())
                	{
                		Category c = channelAdapter.category;
                        
                		Movie movie = null;
                		
                		if (c.category.equalsIgnoreCase("*")
                        		&&  !c.loaded)
                		{
                			if(PlaybackState.seasons.size() > position)
                    		{
                    			movie = PlaybackState.seasons.get(position);
                    		}
                		}
                		else
                		{
                			if (c.episodes.size() > position) 
                        		movie = c.episodes.get(position);
                		}
                		
                		
                		if(movie != null)
                		{
                			// currentSeason is set for any fetched movie; currentItem only when
                			// the movie has files.
                			PlaybackState.currentSeason = movie;
                            
                            if(movie.hasFiles > 0)
                            {
                            	PlaybackState.currentItem = c;
                            	return;
                            	
                            }
                            else
                            {
                            	if(movie.series != null && movie.series.size() > 0)
                                {
                                	return;
                                	
                                }
                            	else return;
                            }
                		}
                		else return;
                	}
                	else
                	{
                		// Offline clicks only show a message.
                		Toast.makeText(MoviesActivity.this, "Please make sure that device is properly connected to network.", Toast.LENGTH_LONG).show();
                	}
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Exceptions are logged and their message shown.
                    Toast.makeText(MoviesActivity.this, "e: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        if (Build.VERSION.SDK_INT >= 11);
        // Selection, e.g. by remote keys, shows the movie's title and poster. getItem may return
        // null and queue a page, in which case nothing changes.
        vodChannelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> adapterView,
                                       View selectedItemView, int position, long id)
            {
                try
                {
                    Movie movie = (Movie) channelAdapter.getItem(position);

                    if (movie != null)
                    {
                        vodName.setText(movie.title);

                            try
                            {
                                // Glide loads the poster asynchronously, showing the placeholder
                                // until it arrives.
                                RequestBuilder<Drawable> imageRequest = Glide.with(MoviesActivity.this)
                                        .load(movie.posterUrl)
                                        .placeholder(R.drawable.movies_pholder);

                                 imageRequest.into(vodLogo);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

        // Start-up request with no category: fetches the categories, then the first category's
        // movies.
        enqueueLoad(null, 0, 1);

        // Cleared before pollTask starts so it keeps running.
        destroyed = false;

        new Handler().postDelayed(pollTask, 1000);

        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {

            }
        }, 5000);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                {
                    new Handler().postDelayed(new Runnable()
                    {

                        @Override
                        public void run()
                        {

                        }
                    }, 2000);
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The search key moves focus into the search field.
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            searchView.requestFocus();
            return true;
        }

        // Key codes equal to AppConfig2.maxItems or AppConfig2.buildCode toggle search focus and
        // consume the key.
        if (keyCode == AppConfig2.maxItems)
        {
            if (searchView != null)
            {
                if (searchView.hasFocus())
                    searchView.clearFocus();
                else
                    searchView.requestFocus();
            }

            return true;
        }

        if (keyCode == AppConfig2.buildCode)
        {
            if (searchView != null)
            {
                if (searchView.hasFocus())
                    searchView.clearFocus();
                else
                    searchView.requestFocus();
            }

            return true;
        }

        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back flags the running task and drops the reference; the key still goes to super
            // below for the default handling.
            resetState();

            if (loadTask != null)
            {
                loadTask.cancelled = true;
                loadTask = null;
            }
        }


        // All keys not consumed above take the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data)
    {
        // Only logs the codes; no result data is read.
        Log.d("MoviesActivity", "onActivityResult req=" + requestCode
                + ", res=" + resultCode);

        resetState();
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        try
        {
            // Every text change runs a search; any exception is only logged.
            search(newText, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // false leaves SearchView's default handling in place.
        return false;
    }

    /**
     * Turns the shown category into a search: itemsHolder becomes a loaded copy of it and a
     * request with offset 0 and count 0 is queued. Example: "two words" is sent as "two%20words".
     * Count 0 makes the task clear earlier results first.
     */
    public void search(String query, String key)
    {
        searchQuery = query.replaceAll(" ", "%20");
        searchKey = key;

        // Needs a category already on show through channelAdapter.
        Category c = channelAdapter.category;

        clearItems();

        // search results are collected in a copy of the current category
        itemsHolder.category = c.category;
        itemsHolder.name = c.name;
        itemsHolder.url = c.url;

        itemsHolder.loaded = true;

        LoadRequest req = new LoadRequest(itemsHolder, 0, 0);
        // If the running head equals req, enqueueLoad would drop the new query as a duplicate.
        // Adding a copy here, when the only equal entry is at index 0, lets the new text be
        // fetched after the running search; enqueueLoad then finds that copy and adds nothing
        // more.
        if (loading && !pendingRequests.isEmpty() && pendingRequests.lastIndexOf(req) == 0)
            pendingRequests.add(req);

        enqueueLoad(itemsHolder, 0, 0);
    }


    /**
     * Shared category that collects search and filter results; addItems and clearItems lock on it.
     */
    public Category itemsHolder = new Category();

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Empty submits return false and get the default handling.
        if (query.isEmpty())
            return false;

        try
        {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

            // Results were already loaded by onQueryTextChange, so submitting only hides the
            // keyboard and clears focus.
            onSearchDone();
            searchView.clearFocus();
        }
        catch (Exception e)
        {

        }

        // true marks the submit as handled.
        return true;
    }

    /**
     * Turns a date in d/M/yyyy form into a label: "Today" for 0 days, "Yesterday" for 1, "Last
     * Week" for 2 to 7, otherwise month name and year of the date. Example: 5 days gives "Last
     * Week"; 20 days gives the month and year parsed from the date. A date that fails to parse
     * gives "month".
     */
    public final String formatDateLabel(String date)
    {
        Calendar calendar = Calendar.getInstance();
        // The same pattern formats today and parses the input date, so the input must use it.
        SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy");

        String today = sdf.format(calendar.getTime());

        // Day count between the movie date and today's formatted date, computed by dateCalculator.
        long diff = dateCalculator.daysBetween(date, today);

        Date startDate;
        String label;

        if (diff == 0)
            label = "Today";
        else if (diff == 1)
            label = "Yesterday";
        else if (diff >= 2 && diff <= 7)
            label = "Last Week";
        else
        {
            try
            {
                SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");

                startDate = sdf.parse(date);

                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(startDate);

                label = monthFormat.format(startCalendar.getTime());
            }
            catch (ParseException e)
            {
                e.printStackTrace();
                label = "month";
            }
        }
        return label;
    }

}
