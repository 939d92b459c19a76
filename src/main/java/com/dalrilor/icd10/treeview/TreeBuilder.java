/*
 * Feeds nodes given in pre-order to the manager's addChild, keeping the latest id at each depth as
 * the parent for the next, deeper node.
 */
package com.dalrilor.icd10.treeview;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a tree from nodes given in pre-order with their depths: a node of depth n becomes the
 * last child of the latest node of depth n - 1, or a root at depth 0.
 */
public class TreeBuilder<T> {

	private final TreeStateManager<T> manager;
	private final List<T> lastAtLevel = new ArrayList<T>();

	public TreeBuilder(TreeStateManager<T> manager) {
		this.manager = manager;
	}

	/**
	 * The level must be at most one more than the previous node's level.
	 */
	public void sequentiallyAddNextNode(T id, int level) {
		manager.addChild(level == 0 ? null : lastAtLevel.get(level - 1), id);
		// Trims depths at and below the new one, so after depths 0, 1, 2, 1 only the root and the
		// new node remain.
		while (lastAtLevel.size() > level) {
			lastAtLevel.remove(lastAtLevel.size() - 1);
		}
		lastAtLevel.add(id);
	}
}
