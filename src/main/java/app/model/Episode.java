/*
 * Builds an Episode from one JSON object. id, episode_num, title and container_extension are
 * required strings. Cover image, release date, rating, duration and plot come from an optional
 * nested info object. The inner try means a failure in info does not discard the required fields
 * already read.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Episode implements Serializable{
    
    
    public String title;    
	public String containerExtension;


    public String episodeId;

    public String coverImage;
    public String releaseDate;
    public String rating;
    public String duration;
    public String plot;
    public String episodeNum;


    public static Episode fromJson(JSONObject jsonObject) {
        Episode episode = new Episode();
        try {
            episode.episodeId = jsonObject.getString("id");
            episode.episodeNum = jsonObject.getString("episode_num");
            episode.title = jsonObject.getString("title");
            episode.containerExtension = jsonObject.getString("container_extension");
            // If info is absent, these five fields stay null rather than empty. Only a present
            // info object fills them, using empty strings for any of its keys that are missing.
            try {
                if (jsonObject.has("info")) {
                    JSONObject infoObject = jsonObject.getJSONObject("info");
                    if (infoObject.has("movie_image")) {
                        episode.coverImage = infoObject.getString("movie_image");
                    } else {
                        episode.coverImage = "";
                    }

                    if (infoObject.has("releasedate")) {
                        episode.releaseDate = infoObject.getString("releasedate");
                    } else {
                        episode.releaseDate = "";
                    }
                    if (infoObject.has("rating")) {
                        episode.rating = infoObject.getString("rating");
                    } else {
                        episode.rating = "";
                    }
                    if (infoObject.has("duration")) {
                        episode.duration = infoObject.getString("duration");
                    } else {
                        episode.duration = "";
                    }
                    if (infoObject.has("plot")) {
                        episode.plot = infoObject.getString("plot");
                    } else {
                        episode.plot = "";
                    }
                }



            } catch (Exception ex) {
                // An error anywhere in info resets all five fields to empty strings, including any
                // that were already read.
                episode.coverImage = "";
                episode.releaseDate = "";
                episode.rating = "";
                episode.duration = "";
                episode.plot = "";
                ex.printStackTrace();
            }
            
        } catch(Exception e) {
            // A missing required key stops parsing at that point. Later fields stay null, and the
            // episode is still returned.
            e.printStackTrace();
        }
        return episode;
    }
}
