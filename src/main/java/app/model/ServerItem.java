/*
 * Turns a JSON object's playlist name and URL into server details: scheme, host and port form
 * serverUrl, and the username and password come from the URL's query.
 */
package app.model;

import android.net.Uri;

import org.json.JSONObject;

public class ServerItem {
  public String playlistName;
  public String url;
  public String serverUrl;
  public String username;
  public String password;

  public static ServerItem parse(JSONObject json) {
    ServerItem info = new ServerItem();
    try {
      info.playlistName = json.getString("playlist_name");
      info.url = json.getString("url");
      Uri uri = Uri.parse(json.getString("url"));
      info.serverUrl = uri.getScheme() + "://" + uri.getHost();
      // getPort returns -1 when the URL has no port, so in that case no port is appended.
      if (uri.getPort() > 0)
        info.serverUrl += ":" + uri.getPort();
      info.username = uri.getQueryParameter("username");
      info.password = uri.getQueryParameter("password");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return info;
  }
}
