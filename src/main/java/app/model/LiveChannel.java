/*
 * A serializable channel record, built either from strings or from a JSON object. The string
 * constructor turns order and index into integers and uses 0 when either is null or empty. parse
 * reads every field as required and adds the channel to the children of the CategoryNode whose id
 * matches its category id.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LiveChannel implements Serializable {
  public LiveChannel() {
  }
  public LiveChannel(String num, String name, String streamId, String streamIcon, String categoryId, String tvArchive, String tvArchiveDuration, String extra, String order, String index) {
    this.num = num;
    this.name = name;
    this.streamId = streamId;
    this.streamIcon = streamIcon;
    this.categoryId = categoryId;
    this.tvArchive = tvArchive;
    this.tvArchiveDuration = tvArchiveDuration;
    this.extra = extra;
    // For example, "3" gives 3 and "" gives 0, while a non-numeric value throws
    // NumberFormatException from the constructor.
    this.order = order != null && !order.isEmpty() ? Integer.parseInt(order) : 0;
    this.index = index != null && !index.isEmpty() ? Integer.parseInt(index) : 0;
  }

  public static LiveChannel parse(JSONObject json, int index) {
    LiveChannel info = new LiveChannel();
    try {
      info.num = json.getString("num");
      info.name = json.getString("name");
      info.streamId = json.getString("stream_id");
      info.streamIcon = json.getString("stream_icon");
      info.categoryId = json.getString("category_id");
      info.tvArchive = json.getString("tv_archive");
      info.tvArchiveDuration = json.getString("tv_archive_duration");
      info.extra = "";
      info.order = 0;
      CategoryNode node = CategoryNode.nodesById.get(info.categoryId);
      if (node != null)
        node.children.add(info);
      info.tvArchive.equals("0");
      info.index = index;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return info;
  }

  public int getOrder() {
    return order;
  }

  public String num;
  public String name;
  public String streamId;
  public String streamIcon;
  public String categoryId;
  public String tvArchive;
  public String tvArchiveDuration;
  public String extra;
  public int order;
  public int index;
}
