package app.ui;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Vector;

public class StalkerProtocol {

	public static String portalScheme = "http";
	public static int lastError;
	public static String parentPassword = "0000";

	private static final String USER_AGENT = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
	private static final String X_USER_AGENT = "Model: MAG254; Link: Ethernet";

	private static String macAddress = "";
	private static String serialNumber = "";
	private static String deviceId = "";

	// mac comes with its colons URL-encoded ("%3A"), as the portal cookie wants it
	public static void macToSerial(String mac) throws NoSuchAlgorithmException {
		macAddress = mac;
		String plain = mac.replace("%3A", ":");
		serialNumber = hex("MD5", plain).substring(0, 13);
		deviceId = hex("SHA-256", plain);
	}

	public static String handshake(String portal, Map<String, String> headers) {
		Object js = request(portal, headers, null, "type=stb&action=handshake&token=");
		if (!(js instanceof JSONObject)) {
			return null;
		}
		return ((JSONObject) js).optString("token", null);
	}

	// 0 = ok, otherwise the portal's status for this STB (2 = not authorised)
	public static int fetchProfile(String portal, Map<String, String> headers, String token, Context context) {
		Object js = request(portal, headers, token, "type=stb&action=get_profile&hd=1&stb_type=MAG254&sn=" + serialNumber
				+ "&device_id=" + deviceId + "&device_id2=" + deviceId + "&auth_second_step=1");
		if (!(js instanceof JSONObject)) {
			return 1;
		}
		JSONObject profile = (JSONObject) js;
		parentPassword = profile.optString("parent_password", parentPassword);
		return profile.optInt("status", 0);
	}

	public static Vector<Category> getCategories(String portal, Map<String, String> headers, String token) {
		Vector<Category> categories = new Vector<>();
		Object js = request(portal, headers, token, "type=vod&action=get_categories");
		if (js instanceof JSONArray) {
			JSONArray items = (JSONArray) js;
			for (int i = 0; i < items.length(); i++) {
				Category category = Category.fromJson(items.optJSONObject(i));
				if (category != null) {
					categories.add(category);
				}
			}
		}
		return categories;
	}

	// pages offset .. count-1 of the category
	public static Vector<Movie> getCategoryMovies(String portal, Map<String, String> headers, String token, Category category, int offset, int count) {
		return loadPages(portal, headers, token, category, offset, count, "", false);
	}

	// query comes URL-encoded from the search box
	public static Vector<Movie> searchCategoryMovies(String portal, Map<String, String> headers, String token, Category category, int count, String query) {
		return loadPages(portal, headers, token, category, 0, Math.max(count, 1), "&search=" + query, true);
	}

	public static Vector<Movie> filterCategoryMovies(String portal, Map<String, String> headers, String token, Category category, int count, String key) {
		return loadPages(portal, headers, token, category, 0, Math.max(count, 1), "&abc=" + key, true);
	}

	// playable URL of a VOD item (series = episode number, empty for a movie)
	public static String createVodLink(String portal, Map<String, String> headers, String token, String cmd, String series, String forcedStorage) {
		Object js = request(portal, headers, token, "type=vod&action=create_link&cmd=" + Uri.encode(cmd)
				+ "&series=" + Uri.encode(series) + "&forced_storage=" + Uri.encode(forcedStorage) + "&disable_ad=0&download=0");
		if (!(js instanceof JSONObject)) {
			return null;
		}
		String link = ((JSONObject) js).optString("cmd");
		int p = link.indexOf(" ");
		return p > 0 ? link.substring(p + 1) : link;
	}

	public static void sendPlayLog(String portal, Map<String, String> headers, String token, String id, String url) {
		request(portal, headers, token, "type=stb&action=log&real_action=play&param=" + Uri.encode(url) + "&content_id=" + id + "&tmp_type=2");
	}

	public static void sendStopLog(String portal, Map<String, String> headers, String token) {
		request(portal, headers, token, "type=stb&action=log&real_action=stop&param=&content_id=&tmp_type=2");
	}

	// label for a video width, shown next to the stream's resolution
	public static String resolutionName(int width) {
		if (width >= 3840) {
			return "4K";
		} else if (width >= 1920) {
			return "FHD";
		} else if (width >= 1280) {
			return "HD";
		}
		return "SD";
	}

	private static Vector<Movie> loadPages(String portal, Map<String, String> headers, String token, Category category, int from, int to, String filter, boolean isDuplicateAllowed) {
		Vector<Movie> movies = new Vector<>();
		for (int page = from; page < to; page++) {
			Object js = request(portal, headers, token, "type=vod&action=get_ordered_list&category=" + category.category + "&p=" + (page + 1) + filter);
			if (!(js instanceof JSONObject)) {
				break;
			}
			JSONObject list = (JSONObject) js;
			String host = Uri.parse(portal).getEncodedAuthority();
			category.total = list.optInt("total_items", category.total);
			category.pageSize = list.optInt("max_page_items", category.pageSize);
			JSONArray data = list.optJSONArray("data");
			if (data == null) {
				break;
			}
			for (int i = 0; i < data.length(); i++) {
				Movie movie = Movie.parse(data.optJSONObject(i), host, isDuplicateAllowed);
				if (movie != null) {
					movies.add(movie);
				}
			}
		}
		return movies;
	}

	// GET portal/portal.php?query, returns the "js" part of the answer; sets lastError (0 = ok)
	private static Object request(String portal, Map<String, String> headers, String token, String query) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(portal + "/portal.php?" + query + "&JsHttpRequest=1-xml");
			portalScheme = url.getProtocol();
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("User-Agent", USER_AGENT);
			connection.setRequestProperty("X-User-Agent", X_USER_AGENT);
			connection.setRequestProperty("Cookie", "mac=" + macAddress + "; stb_lang=en; timezone=" + Uri.encode(AppConfig2.timeZone));
			if (token != null) {
				connection.setRequestProperty("Authorization", "Bearer " + token);
			}
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				lastError = code;
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			lastError = 0;
			return new JSONObject(out.toString("UTF-8")).get("js");
		} catch (Exception e) {
			e.printStackTrace();
			lastError = -1;
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String hex(String algorithm, String text) throws NoSuchAlgorithmException {
		StringBuilder builder = new StringBuilder();
		for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes())) {
			builder.append(String.format("%02X", b));
		}
		return builder.toString();
	}
}
