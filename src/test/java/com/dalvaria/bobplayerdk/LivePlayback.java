package com.dalvaria.bobplayerdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.model.Category;
import app.model.Channel;
import app.model.ChannelGroup;
import app.model.ChannelSection;
import app.model.ListItem;
import app.model.MovieSection;
import app.ui.AppConfig2;
import app.ui.MediaLists;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/** What the live TV screens show and hand their playback engine, read in tests. */
public final class LivePlayback {

    private LivePlayback() {
    }

    /** The URI the screen's engine (ExoPlayer, IjkVideoView or libVLC) was given last, or null. */
    public static String engineUri(Activity activity) {
        // Only fields declared on the screen's own class are scanned, not inherited ones. The
        // first field holding an engine decides the result, and null is returned when no field
        // does.
        for (Field field : activity.getClass().getDeclaredFields()) {
            Object engine = ReflectionHelpers.getField(activity, field.getName());
            if (engine instanceof SimpleExoPlayer) {
                MediaItem item = ((SimpleExoPlayer) engine).getCurrentMediaItem();
                // The current media item is null until the engine has been given one.
                return item == null ? null : item.playbackProperties.uri.toString();
            }
            if (engine instanceof IjkVideoView) {
                // Private library fields are read by name ("mUri", "mMedia"), so renaming them in
                // the engine libraries breaks this lookup.
                Uri uri = ReflectionHelpers.getField(engine, "mUri");
                return uri == null ? null : uri.toString();
            }
            if (engine instanceof MediaPlayer) {
                IMedia media = ReflectionHelpers.getField(engine, "mMedia");
                return media == null ? null : media.getUri().toString();
            }
        }
        return null;
    }

    /** The text of view {@code textId} in each row the list's adapter renders. */
    public static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Each row is built fresh with a null convertView, so rows the list has not laid out are
        // included too.
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The items of the list's adapter, which are the strings it shows. */
    public static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The cast fails for an adapter whose items are not strings.
            texts.add((String) adapter.getItem(i));
        }
        return texts;
    }

    /** The list view {@code id} of the screen. */
    public static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The text the screen's view {@code id} shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses button {@code id} of the dialog. */
    public static void click(Dialog dialog, int id) {
        ((Button) dialog.findViewById(id)).performClick();
    }

    /** The UI mode type of the device; the test host does not take it from the qualifiers. */
    public static void uiMode(int type) {
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(type);
    }

    /** Starts {@code screen} on a device of the given qualifiers, a TV when they name one. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, String qualifiers) {
        // The qualifiers must be set before the activity is built, or its resources would resolve
        // for the previous device.
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Any qualifier string that contains "television", such as "television-xhdpi", selects TV
        // mode; every other string selects normal mode.
        uiMode(qualifiers.contains("television") ? Configuration.UI_MODE_TYPE_TELEVISION : Configuration.UI_MODE_TYPE_NORMAL);
        return Robolectric.buildActivity(screen).setup();
    }

    /** The live categories and channels as HomeActivity.fetchLiveCategories and fetchLiveStreams leave them. */
    public static void live(String categoriesJson, String streamsJson) throws Exception {
        JSONArray categories = new JSONArray(categoriesJson);
        for (int i = 0; i < categories.length(); i++) {
            Category category = new Category();
            category.categoryId = categories.getJSONObject(i).getString("category_id");
            category.categoryName = categories.getJSONObject(i).getString("category_name");
            // Each category is registered both by id and in favoriteGroups, in the order the JSON
            // lists them.
            Category.categoriesById.put(category.categoryId, category);
            MediaLists.favoriteGroups.add(category);
        }
        JSONArray streams = new JSONArray(streamsJson);
        for (int i = 0; i < streams.length(); i++) {
            Channel.fromJson(streams.getJSONObject(i));
        }
    }

    /** Empties the in-memory live lists and resets the active playlist, as a fresh start of the app has them. */
    public static void reset() {
        // These lists are static and outlive a test in the same JVM, so every test that fills them
        // calls this in tearDown.
        Category.categoriesById.clear();
        Channel.channelsByName.clear();
        MediaLists.clearAll();
        MediaLists.channelNames.clear();
        clearPlaylist();
        AppConfig2.serverUser = "";
        AppConfig2.serverPass = "";
        AppConfig2.serverHost = "";
        AppConfig2.portalKey = "";
        AppConfig2.deviceId = "";
        // The PIN "0000" is the one the live TV tests enter as the correct parental PIN.
        AppConfig2.timeZone = "Europe/Luxembourg";
        AppConfig2.pinCode = "0000";
    }

    /** Empties the lists a parsed M3U playlist fills: its live, movie and series groups and its items by name, category and id. */
    public static void clearPlaylist() {
        // Each of favourites, recents and history keeps an entries list and a keys list; both are
        // cleared so they stay in step.
        MediaLists.favoriteEntries.clear();
        MediaLists.favoriteKeys.clear();
        MediaLists.recentEntries.clear();
        MediaLists.recentKeys.clear();
        MediaLists.historyEntries.clear();
        MediaLists.historyKeys.clear();
        ListItem.itemsByName.clear();
        ListItem.itemsByCategory.clear();
        ListItem.itemsById.clear();
        ChannelSection.sectionsById.clear();
        MovieSection.sectionsById.clear();
        ChannelGroup.groupsById.clear();
    }
}
