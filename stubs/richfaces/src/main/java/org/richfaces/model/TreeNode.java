// Stand-in for org.richfaces.model.TreeNode of RichFaces 3.3 (not served by Maven Central):
// a node of a tree model holding data of type T, its children by key and its parent.
package org.richfaces.model;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public interface TreeNode<T> extends Serializable {

	T getData();

	void setData(T data);

	boolean isLeaf();

	Iterator<Map.Entry<Object, TreeNode<T>>> getChildren();

	TreeNode<T> getChild(Object key);

	void addChild(Object key, TreeNode<T> child);

	void removeChild(Object key);

	TreeNode<T> getParent();

	void setParent(TreeNode<T> parent);
}
