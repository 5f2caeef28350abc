/*
 * Serializable holder of a category id, an episode list and an episode count.
 */
package app.model;

import java.io.Serializable;
import java.util.Vector;

public class ItemDetail implements Serializable {
  public int categoryId;
  public Vector<Episode> streams = new Vector<>();
  public int episodeCount;
}
