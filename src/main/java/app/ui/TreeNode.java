/*
 * Plain tree node holding a name, a label and a value, with an ordered list of child nodes.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
	public String name;
	public String label;
	public String value;
	public List<TreeNode> children = new ArrayList<TreeNode>();
}
