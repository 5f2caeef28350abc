/*
 * Serializable record of a playlist's login, server and status details. Two playlists count as
 * equal when their names match, and toString gives the id and name.
 */
package app.ui;

import java.io.Serializable;
import java.util.HashMap;

public class Playlist implements Serializable {

    public String username;
    public String password;
    public boolean isActive;
    public boolean isLocked;
    public String name;
    public int id;
    public String url;
    public String macAddress;
    public String expiry;
    public String notes;

    static {
        new HashMap<>();
        new HashMap<>();
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (!(obj instanceof Playlist))
            return false;

        Playlist other = (Playlist) obj;
        // id, url and every other field are ignored, so two entries with the same name but
        // different servers compare equal.
        return other.name.equals(name);
    }

    @Override
    public String toString() {
        // For example, id 3 and name "Home" give "3 Home".
        return id + " " + name;
    }
}
