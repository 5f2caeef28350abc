package com.dalvaria.bobplayerdk;

import android.app.Activity;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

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
        for (Field field : activity.getClass().getDeclaredFields()) {
            Object engine = ReflectionHelpers.getField(activity, field.getName());
            if (engine instanceof SimpleExoPlayer) {
                MediaItem item = ((SimpleExoPlayer) engine).getCurrentMediaItem();
                return item == null ? null : item.playbackProperties.uri.toString();
            }
            if (engine instanceof IjkVideoView) {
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
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Empties the in-memory live lists and resets the active playlist, as a fresh start of the app has them. */
    public static void reset() {
        Category.categoriesById.clear();
        Channel.channelsByName.clear();
        MediaLists.clearAll();
        MediaLists.channelNames.clear();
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
        AppConfig2.serverUser = "";
        AppConfig2.serverPass = "";
        AppConfig2.serverHost = "";
        AppConfig2.portalKey = "";
        AppConfig2.deviceId = "";
        AppConfig2.timeZone = "Europe/Luxembourg";
        AppConfig2.pinCode = "0000";
    }
}
