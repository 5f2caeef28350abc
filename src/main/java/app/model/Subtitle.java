/*
 * A serializable pair made of an integer id and a text label.
 */
package app.model;

import java.io.Serializable;

public class Subtitle  implements Serializable {
  public Subtitle(int width, String height) {
    this.id = width;
    this.label = height;
  }

  public int id;
  public String label;
}
