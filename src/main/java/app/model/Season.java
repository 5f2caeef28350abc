/*
 * Stores the two constructor integers in the width and height fields.
 */
package app.model;

public class Season {
  public Season(int streamId, int season) {
    this.width = streamId;
    this.height = season;
  }

  public int width;
  public int height;
}
