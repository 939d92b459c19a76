/*
 * Installs a click listener in setAdapter that maps a list position to a tree id and hands it to
 * the adapter. When collapsing is turned off, it first reads the manager's expanded flag for that
 * id.
 */
package com.dalrilor.icd10.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView for an AbstractTreeViewAdapter: a tapped row goes to the adapter's handleItemClick,
 * except that an expanded row stays open while the list is not collapsible.
 */
public class TreeViewList extends ListView {

	private boolean collapsible = true;

	public TreeViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public <T> void setAdapter(final AbstractTreeViewAdapter<T> adapter) {
		super.setAdapter(adapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				T treeId = adapter.getTreeId(position);
				// The flag is read on every tap, so setCollapsible works before or after
				// setAdapter; with it false, taps on expanded rows are dropped and collapsed rows
				// still open.
				if (collapsible || !adapter.getManager().getNodeInfo(treeId).isExpanded()) {
					adapter.handleItemClick(view, treeId);
				}
			}
		});
	}

	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
	}
}
