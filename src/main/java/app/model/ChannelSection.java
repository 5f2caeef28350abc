/*
 * Names a section of list items. sectionsById is a static map from id to section, shared by all
 * code in the process.
 */
package app.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ChannelSection implements Serializable{
    
    public String name;
    
    public Vector<ListItem> items = new Vector<ListItem>();
    
    public static Map<String,ChannelSection> sectionsById = new HashMap<String, ChannelSection>();
}
