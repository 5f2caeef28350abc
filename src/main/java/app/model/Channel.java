/*
 * Turns one live-channel JSON object into a Channel and files it into shared collections: its
 * Category's channel list, a MediaLists group, a static map keyed by name, and, when tv_archive is
 * not "0", the MediaLists archive sets. Absent or null fields become empty strings, so the later
 * string comparisons never meet null.
 */
package app.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.ui.MediaLists;

import org.json.JSONObject;

public class Channel implements Serializable{
    
    public String number;
    public String epgChannelId;
    public String categoryId;
    public int position;
    public String name;
    public String streamId;

    public String streamIcon;
    public String tvArchive;
    public String tvArchiveDuration;
    public int progressTimer;

    /**
     * Keyed by channel name, so when two channels share a name only the last one parsed is kept.
     * Every channel without a name shares the "" key.
     */
    public static Map<String,Channel> channelsByName = new HashMap<>();

    public static Channel fromJson(JSONObject jsonObject) {

        Channel channel = new Channel();
        try {
            
            if (jsonObject.has("num") && !jsonObject.isNull("num")) {
                channel.number = jsonObject.getString("num");
            } else {
                channel.number = "";
            }
            
            if (jsonObject.has("name") && !jsonObject.isNull("name")) {
                channel.name = jsonObject.getString("name");
            } else {
                channel.name = "";
            }
            
            if (jsonObject.has("stream_id") && !jsonObject.isNull("stream_id")) {
                channel.streamId = jsonObject.getString("stream_id");
            } else {
                channel.streamId = "";
            }
            
            
            if (jsonObject.has("stream_icon") && !jsonObject.isNull("stream_icon")) {
                channel.streamIcon = jsonObject.getString("stream_icon");
            } else {
                channel.streamIcon = "";
            }
            
            if (jsonObject.has("category_id") && !jsonObject.isNull("category_id")) {
                channel.categoryId = jsonObject.getString("category_id");
            } else {
                channel.categoryId = "";
            }

            if (jsonObject.has("tv_archive") && !jsonObject.isNull("tv_archive")) {
                channel.tvArchive= jsonObject.getString("tv_archive");
            } else {
                channel.tvArchive= "";
            }
            if (jsonObject.has("tv_archive_duration") && !jsonObject.isNull("tv_archive_duration")) {
                channel.tvArchiveDuration= jsonObject.getString("tv_archive_duration");
            } else {
                channel.tvArchiveDuration= "";
            }
            // These two fields are not read from the JSON; they always start as "" and 0.
            channel.epgChannelId = "";
            channel.position = 0;
            
            
            // The lookup uses the category id just read. An unknown or empty id finds no category,
            // and the channel is then not added to any category list.
            Category category = Category.findById(channel.categoryId);
            if(category != null) {
                category.channels.add(channel);
            }

            MediaLists.addChannelGroup(channel);           
            Channel.channelsByName.put(channel.name, channel);

            // An absent tv_archive becomes "", which is not equal to "0", so such a channel is
            // filed with the archived ones here as well.
            if (!channel.tvArchive.equals("0")){

                // The contains check keeps each category id in categoryNames only once.
                if (null!= channel.categoryId && !MediaLists.categoryNames.contains(channel.categoryId)){
                    MediaLists.categoryNames.add(channel.categoryId);
                }
                MediaLists.groupSet.add(channel);
            }
        } catch(Exception e) {
            // An exception here skips the registrations that have not run yet, but the channel is
            // still returned.
            e.printStackTrace();
        }
        return channel;
    }
}
