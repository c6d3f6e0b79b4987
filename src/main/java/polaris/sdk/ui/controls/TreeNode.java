package polaris.sdk.ui.controls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One node of a TreeView: a label, optional user data and ordered children. */
public class TreeNode {
    private final String text;
    private final List<TreeNode> nodes=new ArrayList<>();
    private Object data;
    /** Open by default, so a tree that its owner rebuilds shows its folders again at once. */
    private boolean expanded=true;
    public TreeNode(String text){this.text=text==null?"":text;}
    /** Adds a child and returns this parent, so root.node(a).node(b) gives root two children. */
    public TreeNode node(TreeNode child){if(child==null)throw new NullPointerException("node");nodes.add(child);return this;}
    public List<TreeNode> nodes(){return Collections.unmodifiableList(nodes);}
    public TreeNode data(Object value){data=value;return this;}
    public Object data(){return data;}
    public boolean expanded(){return expanded;}
    public TreeNode expanded(boolean value){expanded=value;return this;}
    public String text(){return text;}
}
