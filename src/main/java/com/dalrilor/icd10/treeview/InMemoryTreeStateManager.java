/*
 * Stores the tree as a map from each id to its node record, plus an ordered list of roots, so
 * lookups go by id and order comes from the roots and each node's children list. addChild,
 * expandDirectChildren and collapseChildren change that state and then call every registered
 * observer. getVisibleList and getHierarchyDescription only read it.
 */
package com.dalrilor.icd10.treeview;

import android.database.DataSetObserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the whole tree in memory. Observers are not serialized and are told of every change.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

	private static final long serialVersionUID = 1L;

	private final Map<T, Node<T>> nodes = new HashMap<T, Node<T>>();
	private final List<T> roots = new ArrayList<T>();
	/**
	 * Transient, so it is null after deserialization until registerDataSetObserver creates it
	 * again; notifyObservers skips a null list.
	 */
	private transient List<DataSetObserver> observers;

	private static class Node<T> implements Serializable {
		private static final long serialVersionUID = 1L;
		T parent;
		int level;
		boolean expanded;
		final List<T> children = new ArrayList<T>();
	}

	@Override
	public void addChild(T parent, T child) {
		Node<T> node = new Node<T>();
		node.parent = parent;
		if (parent == null) {
			roots.add(child);
		} else {
			// The parent must already be in nodes; for an unknown parent, get returns null and
			// this throws NullPointerException before anything is stored.
			node.level = nodes.get(parent).level + 1;
			nodes.get(parent).children.add(child);
		}
		nodes.put(child, node);
		notifyObservers();
	}

	@Override
	public TreeNodeInfo<T> getNodeInfo(T id) {
		Node<T> node = nodes.get(id);
		return new TreeNodeInfo<T>(id, node.level, !node.children.isEmpty(), node.expanded);
	}

	@Override
	public String getHierarchyDescription(T id) {
		Node<T> node = nodes.get(id);
		List<T> siblings = node.parent == null ? roots : nodes.get(node.parent).children;
		String position = Integer.toString(siblings.indexOf(id) + 1);
		// Prepends the parent's description recursively, so the third child of the first child of
		// the second root gives 2.1.3.
		return node.parent == null ? position : getHierarchyDescription(node.parent) + "." + position;
	}

	@Override
	public void expandDirectChildren(T id) {
		nodes.get(id).expanded = true;
		notifyObservers();
	}

	@Override
	public void collapseChildren(T id) {
		nodes.get(id).expanded = false;
		notifyObservers();
	}

	@Override
	public List<T> getVisibleList() {
		List<T> visible = new ArrayList<T>();
		addVisible(roots, visible);
		return visible;
	}

	private void addVisible(List<T> ids, List<T> visible) {
		for (T id : ids) {
			visible.add(id);
			// A collapsed node hides its whole subtree, but descendants keep their own expanded
			// flags, so expanding it again shows them as they were.
			if (nodes.get(id).expanded) {
				addVisible(nodes.get(id).children, visible);
			}
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (observers == null) {
			observers = new ArrayList<DataSetObserver>();
		}
		observers.add(observer);
	}

	private void notifyObservers() {
		if (observers != null) {
			for (DataSetObserver observer : observers) {
				observer.onChanged();
			}
		}
	}

	@Override
	public String toString() {
		return "InMemoryTreeStateManager" + getVisibleList();
	}
}
