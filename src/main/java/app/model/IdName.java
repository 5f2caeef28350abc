/*
 * Pairs an integer index with a display name, in a form that can be serialized.
 */
package app.model;

import java.io.Serializable;

public class IdName implements Serializable {
    public int index;
    public String name;
    public IdName(int index, String name) {
        this.index = index;
        this.name = name;
    }
}
