/*
 * Wraps a single text label, set when the object is built.
 */
package app.model;

public class AspectRatioItem {

    public String text;


    public AspectRatioItem(String text) {
        this.text = text;
    }
}
