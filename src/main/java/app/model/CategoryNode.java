/*
 * Describes one category read from JSON, with its parent id and list position. fromJson both
 * builds a node and stores it in a static id-keyed map, so each parse also changes state shared by
 * every caller.
 */
package app.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class CategoryNode implements Serializable {
    public String categoryId;
    public String categoryName;
    public String parentId;

    public int position;

    public Vector<LiveChannel> children = new Vector<LiveChannel>();
    public static Map<String,CategoryNode> nodesById = new HashMap<String, CategoryNode>();

    public CategoryNode(){}
    public CategoryNode(String categoryId, String categoryName, String parentId, int position) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.parentId = parentId;
        this.position = position;
    }

    /**
     * Reads category_id, category_name and parent_id as strings. If any of them is missing, the
     * exception is printed and a partly filled node is still returned; that node is not put in the
     * map and its position stays 0. A later node with the same id replaces the earlier map entry.
     */
    public static CategoryNode fromJson(JSONObject jsonObject, int position) {

        CategoryNode node = new CategoryNode();
        try {
            node.categoryId = jsonObject.getString("category_id");
            node.categoryName = jsonObject.getString("category_name");
            node.parentId = jsonObject.getString("parent_id");

            nodesById.put(node.categoryId, node);
            node.position = position;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return node;
    }

    public Vector<LiveChannel> getChildren() {
        return children;
    }
}
