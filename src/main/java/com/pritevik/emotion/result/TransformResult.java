package com.pritevik.emotion.result;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A data node of a parsed result tree, holding a name, a text and child nodes.<br>
 * The map itself holds the children of a parent node, grouped by node name;<br>
 * every key may contain several child nodes stored by list
 */
public class TransformResult extends HashMap<String, List<TransformResult>> {
    // The TAG for debug
    private static final String TAG = "TransformResult";

    // Attributes name of STATUS
    private static final String STATUS = "status";
    // Attributes name of NLP_VERSION
    private static final String NLP_VERSION = "nlp_version";
    //Attributes name of DESC
    private static final String DESC = "desc";
    // Attributes name of rawtext
    private static final String RAWTEXT = "rawtext";

    // Attributes's path of focus
    private static final String [] FOCUS_PATH = {"result", "focus"};
    // Attributes's path of operation
    private static final String[] OPERATION_PATH = {"result", "action", "operation"};
    // Attributes's path of action
    private static final String[] ACTION_PATH = {"result", "action"};
    // Attributes's path of object
    private static final String[] OBJECT_PATH = {"result", "object"};

    // The name of this node
    private String nodeName;
    // The text of this node
    private String nodeText;
    // The child nodes of this node, grouped by name
    private TransformResult children;

    /**
     * Get the name of this node
     * 
     * @return the name of this node
     */
    public String getNodeName() {
        return nodeName;
    }

    /**
     * Set the name of this node
     * 
     * @param nodeName
     *            the name of this node
     */
    protected void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * Get the text of this node
     * 
     * @return the text of this node
     */
    public String getNodeText() {
        return nodeText;
    }

    /**
     * Set the text of this node
     * 
     * @param nodeText
     *            the text of this node
     */
    protected void setNodeText(String nodeText) {
        this.nodeText = nodeText;
    }

    /**
     * Get the child nodes of this node, grouped by name
     * 
     * @return the child nodes of this node
     */
    public TransformResult getChildren() {
        return children;
    }

    /**
     * Get the child nodes by child name
     * 
     * @param key
     *            the key of the child node
     * @return the node's children with that name
     */
    public List<TransformResult> getChildNodes(String key) {
        // Returns null for a null or empty key, for a node without children, and for a name that
        // no child has.
        if (key == null || key.equals("") || children == null) {
            return null;
        }
        return children.get(key);
    }

    /**
     * Add a child to this node
     * 
     * @param child
     *            the child node
     */
    protected void addChild(TransformResult child) {
        // The child map is created with the first child, so a leaf keeps children as null and
        // getChildren returns null.
        if (children == null) {
            children = new TransformResult();
        }
        // Children are grouped by their own name; same-named children share one list in the order
        // they were added. Attributes are children too, added before the element children.
        children.putChild(child.nodeName, child);
    }

    /**
     * Put a child node into the list stored under the given key
     * 
     * @param key
     *            the key of the child node
     * @param child
     *            the child node
     */
    private void putChild(String key, TransformResult child) {
        // Appends to the existing list, so an earlier child with the same key is kept, not
        // replaced.
        if (this.containsKey(key)) {
            this.get(key).add(child);
        } else {
            List<TransformResult> childList = new ArrayList<TransformResult>();
            childList.add(child);
            this.put(key, childList);
        }
    }

    /**
     * get the non-empty texts of the children with the given name
     * 
     * @param path
     *            the specified child's name
     * @return the children's texts, or null if there are none
     */
    private List<String> getTexts(String path) {
        // Returns null when there are no children or no child of this name. Returns an empty list
        // when such children exist but all their texts are null or empty.
        List<String> values = null;
        List<TransformResult> nodes = null;
        if (children == null) {
            Log.e(TAG, "TransformResult------------There is no child " + path
                    + " in " + this.nodeName);
        } else {
            nodes = children.get(path);
        }
        if (nodes != null && nodes.size() != 0) {
            values = new ArrayList<String>();
            for (TransformResult nd : nodes) {
                Log.d(TAG, "TransformResult------------nodeName = "
                        + nd.nodeName + ", nodeText = " + nd.nodeText);
                if (nd.nodeText != null && !nd.nodeText.equals("")) {
                    values.add(nd.nodeText);
                }
            }
        }
        return values;
    }

    /**
     * get node's values
     * 
     * @param path
     *            is the specified child's name array
     * @param level
     *            is the level's depth
     * @return the result's node value
     */
    private List<String> collectTexts(String[] path, int level) {
        List<String> result = new ArrayList<String>();
        List<TransformResult> nodes = null;

        // A one-name path reads the texts of this node's direct children of that name. Longer
        // paths match path[0] against this node's children, never against this node's own name.
        if (path.length == 1) {
            nodes = new ArrayList<TransformResult>();
            nodes.add(this);
        } else if (children != null) {
            nodes = children.get(path[level]);
        }
        
        if (nodes != null && nodes.size() != 0) {
            for (TransformResult node : nodes) {
                List<String> values = null;
                // The last name is read by getTexts on nodes matched by the second-last name. For
                // example, with OPERATION_PATH (length 3), level 0 matches "result", level 1
                // matches "action", then the "operation" texts are read.
                if (level >= path.length - 2) {
                    values = node.getTexts(path[path.length - 1]);
                    if (values != null && values.size() != 0) {
                        result.addAll(values);
                    } else {
                        Log.e(TAG, "TransformResult------------The data node "
                                + path[path.length - 1] + " is empty!");
                    }
                } else {
                    // Texts from all matching branches are concatenated in tree order.
                    values = node.collectTexts(path, level + 1);
                    if (values != null && values.size() != 0) {
                        result.addAll(values);
                    } else {
                        Log.e(TAG, "TransformResult------------The data in node "
                                + path[level + 1] + " is empty!");
                    }
                }
            }
        } else {
            // Null means no node matched at this level; an empty list means nodes matched but gave
            // no text.
            result = null;
        }
        return result;
    }
    
    /**
     * get status attribute value
     *
     * @return status attribute value String
     */
    public String getStatus() {
        // Returns the first non-empty text of a direct child named status. A status attribute of
        // this node is a child too and is found ahead of a status element.
        List<String> result = getTexts(STATUS);
        return (result == null || result.size() == 0) ? null : result.get(0);
    }
    
    /**
     * get NLP version attribute value
     *
     * @return status NLP version value String
     */
    public String getNlpVersion() {
        List<String> result = getTexts(NLP_VERSION);
        return (result == null || result.size() == 0) ? null : result.get(0);
    }
    
    /**
     * get description text
     *
     * @return description text attribute value String
     */
    public String getDesc() {
        List<String> result = getTexts(DESC);
        return (result == null || result.size() == 0) ? null : result.get(0);
    }

    /**
     * get raw text
     *
     * @return raw text value String
     */
    public String getRawText() {
        List<String> result = getTexts(RAWTEXT);
        return (result == null || result.size() == 0) ? null : result.get(0);
    }

    /**
     * Get the result's focus
     * 
     * @return the result's focus String
     */
    public String getFocus() {
        // Only the first focus text is returned, even when several result branches match.
        List<String> result = collectTexts(FOCUS_PATH, 0);
        return (result == null || result.size() == 0) ? null : result.get(0);
    }

    /**
     * Get the result's operation
     * 
     * @return the result's operation String
     */
    public String getOperation() {
        List<String> result = collectTexts(OPERATION_PATH, 0);
        return (result == null || result.size() == 0) ? null : result.get(0);
    }

    /**
     * Get the specified path children's text value collection
     * 
     * @param path
     *            is the specified child's name array
     * @return String array of value
     */
    public String[] findTexts(String[] path) {
        List<String> result = collectTexts(path, 0);
        return (result == null || result.size() == 0) ? null : result.toArray(new String[result.size()]);
    }
    
    /**
     * Get data<br>
     * path = {"result", "action"} + other level<br>
     * e.g: findActionTexts(new String[]{"operation"}) returns the texts which
     * match the fullPath : result action operation
     * 
     * @param refinePath
     *            : refined path appended to the action path
     * @return String array of value
     */
    public String[] findActionTexts(String[] refinePath) {

        // fullPath is ACTION_PATH followed by refinePath. For example, {"operation"} gives
        // {"result", "action", "operation"}, the same as OPERATION_PATH.
        String[] fullPath = new String[ACTION_PATH.length + refinePath.length];
        System.arraycopy(ACTION_PATH, 0, fullPath, 0, ACTION_PATH.length);
        System.arraycopy(refinePath, 0, fullPath, ACTION_PATH.length,
                refinePath.length);
        return findTexts(fullPath);
    }

    /**
     * Get data<br>
     * path = {"result", "object"} + other level
     * 
     * @param refinePath
     *            : refined path appended to the object path
     * @return String array of value
     */
    public String[] findObjectTexts(String[] refinePath) {
        // refinePath must not be null; its names are appended after "result", "object".
        String[] fullPath = new String[OBJECT_PATH.length + refinePath.length];
        System.arraycopy(OBJECT_PATH, 0, fullPath, 0, OBJECT_PATH.length);
        System.arraycopy(refinePath, 0, fullPath, OBJECT_PATH.length,
                refinePath.length);
        return findTexts(fullPath);
    }
}
