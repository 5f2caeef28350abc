/*
 * Reads an M3U playlist line by line and files each entry into static lookup tables chosen from
 * its URL. parseLine keeps the entry being built in currentChannel. An #EXTINF line starts a new
 * ListItem and fills its title, icon URL and group from the quoted attributes and the trailing
 * title. The next non-comment line supplies the URL, files the item under its group and clears
 * currentChannel, so lines must arrive in playlist order. parse feeds every line of a stream to
 * parseLine, and makeHttpRequest opens a GET or POST connection, keeps the response in the static
 * currentStream and parses it.
 */
package app.ui;

import android.util.Log;

import app.model.ChannelGroup;
import app.model.ChannelSection;
import app.model.ListItem;
import app.model.MovieSection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class M3uParser {

    /**
     * Shared by every instance and replaced on each makeHttpRequest call; parse closes it through
     * its reader once all lines are read.
     */
    public static InputStream currentStream;
    /**
     * Entry under construction between an #EXTINF line and its URL line; null after a URL line has
     * been handled or after parse catches a failing line.
     */
    public ListItem currentChannel;

    public final void parseLine(String line) {
        line = line.trim();

        if (line.startsWith("#EXTINF:")) {

            // Start of a new channel. Create the item and parse the data.
            currentChannel = new ListItem();
            try {
                // value contains: Integer - Integer,tag="value",tag="value",title
                StringBuilder sb = new StringBuilder(20);

                // "#EXTINF:" is 8 characters, so this requires at least one character after the
                // directive before substring(8).
                if (line.length() >= 9) {
                    String value = line.substring(8);

                    // Collects leading digits and signs, e.g. "#EXTINF:-1 tvg-name=..." leaves sb
                    // as "-1" and value as " tvg-name=...".
                    while (value.length() > 0) {
                        char prefix = value.charAt(0);
                        if (Character.isDigit(prefix) || prefix == '-' || prefix == '+') {
                            sb.append(prefix);
                            value = value.substring(1);
                        } else {
                            break;
                        }
                    }

                    // Get the duration
                    if (sb.length() != 0 && !value.isEmpty()) {

                        // A sign run such as "-" or "+-1", or a number beyond int range, throws
                        // here; the catch below leaves currentChannel created but empty, so its
                        // URL line is not filed.
                        int duration = Integer.valueOf(sb.toString());
                        int j = 0;

                        // Parse all the tags: tag="value"
                        while (!value.isEmpty() && !value.startsWith(",")) {
                            // Each pass trims and then tries every known attribute in the fixed
                            // order below, and an attribute is consumed only if it is at the front
                            // when its check runs. An attribute that appears earlier in this order
                            // than one already consumed waits for the next pass. A missing closing
                            // quote makes indexOf return -1, and substring then throws, keeping
                            // whatever fields were already set.
                            value = value.trim();

                            // The length check ensures at least one character follows the
                            // 10-character prefix; `tvg-name="News" tvg-logo=...` sets title to
                            // "News" and leaves ` tvg-logo=...`.
                            if (value.startsWith("tvg-name=\"") && value.length() > 10) {
                                value = value.substring(10);
                                int valueEnd = value.indexOf("\"");
                                currentChannel.title = value.substring(0, valueEnd);

                                value = value.substring(valueEnd + 1);
                            }

                            if (value.startsWith("tvg-logo=\"") && value.length() > 10) {
                                value = value.substring(10);
                                int valueEnd = value.indexOf("\"");
                                currentChannel.iconUrl = value.substring(0, valueEnd);

                                value = value.substring(valueEnd + 1);
                            }

                            if (value.startsWith("tvg-link=\"") && value.length() > 10) {
                                value = value.substring(10);
                                int valueEnd = value.indexOf("\"");
                                value = value.substring(valueEnd + 1);
                            }

                            if (value.startsWith("tvg-epgurl=\"") && value.length() > 12) {
                                value = value.substring(12);
                                int valueEnd = value.indexOf("\"");
                                value.substring(0, valueEnd);
                                value = value.substring(valueEnd + 1);
                            }

                            if (value.startsWith("radio=\"") && value.length() > 7) {
                                value = value.substring(7);
                                int valueEnd = value.indexOf("\"");
                                boolean radio = Boolean.parseBoolean(value.substring(0, valueEnd));

                                value = value.substring(valueEnd + 1);
                            }

                            // The group name becomes subtitle, which is the key later used to find
                            // the group or section for this item.
                            if (value.startsWith("group-title=\"") && value.length() > 13) {
                                value = value.substring(13);
                                int valueEnd = value.indexOf("\"");
                                currentChannel.subtitle = value.substring(0, valueEnd);
                                value = value.substring(valueEnd + 1);
                            }

                            if (value.startsWith("tvg-id=\"") && value.length() > 8) {
                                value = value.substring(8);
                                int valueEnd = value.indexOf("\"");
                                value.substring(0, valueEnd);

                                value = value.substring(valueEnd + 1);
                            }

                            if (value.startsWith("tags=\"") && value.length() > 6) {
                                value = value.substring(6);
                                int valueEnd = value.indexOf("\"");
                                String tags = value.substring(0, valueEnd);

                                // Split the tags
                                String[] tagArray = tags.split(",");

                                value = value.substring(valueEnd + 1);
                            }
                            if (value.startsWith("parent-code=\"") && value.length() > 13) {
                                value = value.substring(13);
                                int valueEnd = value.indexOf("\"");
                                value = value.substring(valueEnd + 1);
                            }

                            // Caps the loop at twelve passes (j from 0 to 11), so text that
                            // matches no known attribute cannot keep it spinning.
                            if (j > 10) {
                                break;
                            }

                            j++;
                        }

                        // Default group when none is given
                        if (currentChannel.subtitle == null || currentChannel.subtitle.trim().isEmpty()) {
                            // Without a group-title the item gets this fixed group key, so its URL
                            // line still reaches the filing step below.
                            currentChannel.subtitle = "test_001";
                        }

                        // Parse the title
                        String title = value.trim();
                        // The title is the text after the comma that ends the attributes, and it
                        // replaces any tvg-name value; "," alone or no leading comma keeps the
                        // earlier title.
                        if (title.length() > 1 && title.startsWith(",")) {
                            title = title.substring(1).trim();
                            if (!title.isEmpty()) {

                                currentChannel.title = title;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Parse errors are only logged; currentChannel stays non-null with whatever fields
                // were set, and the next URL line completes it.
                ex.printStackTrace();
            }
        } else {
            // Any other line starting with "#", such as the #EXTM3U header, is ignored and leaves
            // currentChannel untouched.
            if (!line.isEmpty() && !line.startsWith("#")) {
                // URL
                if (currentChannel == null) {
                    // For files without the #EXTINF tag
                    currentChannel = new ListItem();
                }

                currentChannel.details = line;

                // Items without a group key are not filed anywhere, though currentChannel is still
                // cleared below.
                if (currentChannel.subtitle != null) {

                    // The URL decides the kind of item: containing "movie/", "=movie", "vod/" or
                    // "video/" sends it to a movie section, otherwise "series/" sends it to a
                    // channel group, and anything else goes to a channel section.
                    if (!currentChannel.details.contains("movie/") && !currentChannel.details.contains("=movie") && !currentChannel.details.contains("==movie") && !currentChannel.details.contains("vod/") && !currentChannel.details.contains("video/")) {

                        if (currentChannel.details.contains("series/")) {
                            MediaLists.addHistory("" + currentChannel.subtitle);
                            // If no group is registered under this key the item is dropped,
                            // although addHistory has already recorded the key.
                            ChannelGroup cg = ChannelGroup.groupsById.get(currentChannel.subtitle);
                            if (cg != null) {
                                cg.items.add(currentChannel);
                                ListItem.itemsById.put(currentChannel.title, currentChannel);
                            }

                        } else {
                            MediaLists.addFavorite("" + currentChannel.subtitle);
                            // Same rule as above: an unknown section key drops the item after
                            // addFavorite has run.
                            ChannelSection cs = ChannelSection.sectionsById.get(currentChannel.subtitle);
                            if (cs != null) {
                                cs.items.add(currentChannel);
                                ListItem.itemsByName.put(currentChannel.title, currentChannel);
                            }
                        }

                    } else {
                        MediaLists.addRecent("" + currentChannel.subtitle);
                        // Same rule again, with addRecent recording the key before the lookup.
                        MovieSection ms = MovieSection.sectionsById.get(currentChannel.subtitle);
                        if (ms != null) {
                            ms.items.add(currentChannel);
                            ListItem.itemsByCategory.put(currentChannel.title, currentChannel);
                        }
                    }
                }
                // Clearing here ensures a following URL line without its own #EXTINF starts a
                // fresh item instead of re-filing this one.
                currentChannel = null;
            }
        }
    }

    /**
     * Trims and passes every line to parseLine until end of stream. A read failure is logged and
     * rethrown, and the reader is closed either way, which also closes inputStream.
     */
    public void parse(InputStream inputStream) throws IOException {
        BufferedReader reader = null;

        try {
            // Create new reader
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // Parse each line
            while ((line = reader.readLine()) != null) {
                try {
                    parseLine(line.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions thrown outside parseLine's own catch, such as in the URL branch,
                    // discard the half-built item so it cannot take the next entry's URL.
                    currentChannel = null;
                }
            }
        } catch (IOException ex) {
            Log.d("SimpleM3UPar", "parse: in catch...");
            ex.printStackTrace();

            throw ex;
        } finally {
            Log.d("SimpleM3UPar", "parse: finally called...");
            // reader is null only when the reader could not be built, and then there is nothing to
            // close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    Log.d("SimpleM3UPar", "parse: in final...");
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Only the exact strings "POST" and "GET" open a connection; for any other method parse runs
     * on the currentStream left from an earlier call. Every exception, including an IOException
     * from parse, is printed and not passed to the caller.
     */
    public void makeHttpRequest(String url, String method, Map<String, String> params) {
        try {
            if ("POST".equals(method)) {

                URL urli = new URL(url);
                HttpURLConnection httpcon = (HttpURLConnection) urli.openConnection();
                httpcon.setRequestMethod("POST");
                httpcon.setReadTimeout(15000);
                httpcon.setConnectTimeout(10000);

                boolean first = true;
                // setDoOutput and the content type must be set before connect, because a request
                // body cannot be enabled afterwards; params must not be null.
                if(params.size() > 0) {
                    httpcon.setDoOutput(true);
                    httpcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }

                httpcon.connect();
                if(params.size() > 0) {
                    DataOutputStream out = new DataOutputStream(httpcon.getOutputStream());

                    StringBuilder result = new StringBuilder();
                    // Builds a form body in keySet order, e.g. {user: "a b", id: "7"} becomes
                    // "user=a+b&id=7".
                    for(String str : params.keySet()){
                        if (first) {
                            first = false;
                        } else {
                            result.append("&");
                        }

                        result.append(URLEncoder.encode(str, "UTF-8"));
                        result.append("=");
                        result.append(URLEncoder.encode(params.get(str), "UTF-8"));
                    }
                    // writeBytes writes only the low byte of each char, which keeps the text
                    // intact because URLEncoder output is plain ASCII.
                    out.writeBytes(result.toString());
                }

                // getInputStream completes the request and throws an IOException for an HTTP error
                // status, which the catch below swallows.
                currentStream = httpcon.getInputStream();

            } else if ("GET".equals(method)) {
                URL urli = new URL(url);
                HttpURLConnection httpcon = (HttpURLConnection) urli.openConnection();
                httpcon.setRequestMethod("GET");
                httpcon.setReadTimeout(15000);
                httpcon.setConnectTimeout(10000);
                httpcon.connect();
                currentStream = httpcon.getInputStream();
            }

            Log.d("SimpleM3UPar", "makeHttpRequest: start parsing.");
            this.parse(currentStream);
            Log.d("SimpleM3UPar", "makeHttpRequest: end parsing.");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
