/*
 * Declares what TreeViewList reaches through its adapter's manager: building the tree with
 * addChild, reading per-node info and position text, toggling expansion, and reading the flattened
 * visible list, with registered observers told of changes.
 */
package com.dalrilor.icd10.treeview;

import android.database.DataSetObserver;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a tree of ids and which nodes are expanded; the visible list is every root plus the
 * children of each visible expanded node, in tree order.
 */
public interface TreeStateManager<T> extends Serializable {

	/**
	 * Adds child as the last child of parent, or as the last root when parent is null.
	 */
	void addChild(T parent, T child);

	TreeNodeInfo<T> getNodeInfo(T id);

	/**
	 * The node's position in the tree, e.g. "2.1" for the first child of the second root.
	 */
	String getHierarchyDescription(T id);

	void expandDirectChildren(T id);

	void collapseChildren(T id);

	List<T> getVisibleList();

	void registerDataSetObserver(DataSetObserver observer);
}
