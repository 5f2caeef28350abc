/*
 * Builds video entries from portal JSON objects and indexes them in two static maps, one by title
 * and one by id. parse reads the required fields first and fills optional ones only when their
 * keys are present. It resolves a relative poster path against the portal scheme and base address.
 * It also adds the entry to its Category's episode list when that category is already loaded. The
 * maps are shared by all callers, so a title seen once blocks later entries with that title unless
 * duplicates are allowed.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Movie extends Playlist {
	public int numericId;
	public String id2;
	public String title;
	public String description;
	public String posterUrl;
	public String command;
	public String categoryId;
	public String groupName;
	public String genre;
	public boolean censored;
	public boolean fromDatabase;
	public String added = "";
	public String director = "";
	public String actors = "";
	public String runtime = "";
	public String year = "";
    public String age = "";
    public  String rating = "";
	public List<String> series = new ArrayList<String>();

	public String quality = "";
	public int hasFiles;
	public String protocol;

	/**
	 * Keyed by title. Later puts overwrite earlier ones, so when duplicates are allowed the last
	 * parsed entry wins.
	 */
	public static Map<String,Movie> byName = new HashMap<String, Movie>();
    public static Map<String,Movie> byId = new HashMap<String, Movie>();

	/**
	 * A missing required key or an unparsable number is caught, and the partly filled movie is
	 * returned without being indexed. Null comes back for a rejected duplicate title, or if
	 * indexing by title throws.
	 */
	public static Movie parse(JSONObject obj,String baseUrl, boolean isDuplicateAllowed){
		Movie movie = new Movie();
		try {
			movie.numericId = Integer.parseInt(obj.getString("id"));
			String cmd = obj.getString("cmd");
			int p = cmd.indexOf(" ");
			if(p>0){
				movie.command = cmd.substring(p+1);
			}else{
				movie.command = cmd;
			}
			if(obj.has("category_id"))
			{
				movie.categoryId = obj.getString("category_id");
			}
			else
			{
				movie.categoryId = obj.getString("genre_id");
			}

			movie.title = obj.getString("name");
			// The duplicate check runs before the remaining fields are read, so a rejected entry
			// is not parsed any further.
			if(!isDuplicateAllowed) {
				if (byName.containsKey(movie.title)) {
					return null;
				}
			}
			movie.description = obj.getString("description");
			String posterUrl = obj.getString("screenshot_uri");
			if(posterUrl.startsWith("http://") || posterUrl.startsWith("https://")){
				movie.posterUrl = posterUrl;
			}else{
				movie.posterUrl = StalkerProtocol.portalScheme + "://" + baseUrl + posterUrl;
			}

			movie.id2 = obj.getString("id");

			if(obj.has("director")){
				movie.director = obj.getString("director");
			}
			if(obj.has("actors")){
				movie.actors = obj.getString("actors");
			}
			if (obj.has("age")) {
				movie.age = obj.getString("age");
			}
			String rating="";
			if(obj.has("year")){
				movie.year = obj.getString("year");
			}
			if(obj.has("time")){
				movie.runtime = obj.getString("time");
			}
			// rating_imdb takes priority; tmdb_rating is used only when the first key is absent.
			if(obj.has("rating_imdb")){
				rating = obj.getString("rating_imdb");
				movie.rating=rating;
			}else if(obj.has("tmdb_rating")){
				rating = obj.getString("tmdb_rating");
				movie.rating=rating;
			}
			if(obj.has("rating_mpaa")){
				obj.getString("rating_mpaa");
			}
			if(obj.has("added")){
				movie.added = obj.getString("added");
			}
			if(obj.has("has_files")){
				movie.hasFiles= obj.getInt("has_files");
			}

			if(obj.has("series")){
				try{
					List<String> series = new ArrayList<String>();
					JSONArray seriesNode = obj.getJSONArray("series");
					// Reads the array back to front, so series holds its entries in reverse order.
					for(int i=seriesNode.length()-1; i>=0; i--){
						series.add(seriesNode.getString(i));
					}

					movie.series = series;
				}catch(JSONException e){
				}
			}


			// censored is required and must parse as an integer; only the value 1 sets the flag.
			int c=Integer.parseInt(obj.getString("censored"));
			if(c==1)
			{
				movie.censored=true;
			}
			else
			{
				movie.censored=false;
			}
			movie.protocol = obj.getString("protocol").trim();

            try {
                if (obj.has("kinopoisk_id")){
                    obj.getString("kinopoisk_id");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


			String categoryId = movie.categoryId;
			// Category.byId must already hold the category for the group name and episode link to
			// be set.
			Category vodSeries = Category.byId.get(categoryId);
			if(vodSeries!=null){
				movie.groupName = vodSeries.name;
				vodSeries.episodes.add(movie);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return movie;
		}

		try{
			byName.put(movie.title, movie);
		}catch (Exception e)
		{
			return null;
		}

		try{
            byId.put(movie.id2, movie);
        }catch (Exception e){}
		return movie;
	}

	/**
	 * Treated as custom when protocol is "custom" in any letter case, or when the command has no
	 * http, https, rtmp or rtsp scheme. In the second case command must be non-null.
	 */
	public boolean isCustomSource() {
		if(protocol!=null && protocol.equalsIgnoreCase("custom")) return true;
		return !command.startsWith("http://") && !command.startsWith("https://") && !command.startsWith("rtmp://") && !command.startsWith("rtsp://");
	}
}
