/*
 * Subclasses supply a row's content through getNewChildView for new rows and updateView for
 * recycled ones. The adapter builds the outer LinearLayout with a mark TextView at index 0 and
 * that content at index 1. It observes the TreeStateManager, so any change there refreshes the
 * list through notifyDataSetChanged. handleItemClick takes a node id, such as the row tag, and
 * only changes the manager's state; the redraw follows from the observer.
 */
package com.dalrilor.icd10.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the visible nodes of a TreeStateManager as list rows. Each row wraps the subclass's view,
 * indented by its level, behind a "+" or "-" mark on nodes with children; the row's tag is the
 * node id.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

	private static final int INDENT_DP = 16;
	private final Activity activity;
	private final TreeStateManager<T> treeStateManager;
	/**
	 * Caps the indent: every level at or beyond numberOfLevels - 1 gets the deepest indent.
	 */
	private final int numberOfLevels;

	public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager,
			int numberOfLevels) {
		this.activity = activity;
		this.treeStateManager = treeStateManager;
		this.numberOfLevels = numberOfLevels;
		// Without this observer the list would not redraw after the manager expands or collapses a
		// node.
		treeStateManager.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	public Activity getActivity() {
		return activity;
	}

	public TreeStateManager<T> getManager() {
		return treeStateManager;
	}

	public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

	public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

	/**
	 * The row background for a node, or null to keep the default.
	 */
	public Drawable getBackgroundDrawable(TreeNodeInfo<T> treeNodeInfo) {
		return null;
	}

	public T getTreeId(int position) {
		return treeStateManager.getVisibleList().get(position);
	}

	@Override
	public int getCount() {
		return treeStateManager.getVisibleList().size();
	}

	@Override
	public Object getItem(int position) {
		return getTreeId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TreeNodeInfo<T> nodeInfo = treeStateManager.getNodeInfo(getTreeId(position));
		LinearLayout row;
		TextView mark;
		if (convertView == null) {
			row = new LinearLayout(activity);
			mark = new TextView(activity);
			mark.setGravity(Gravity.CENTER);
			mark.setMinWidth(dp(24));
			row.addView(mark);
			// A width of 0 with weight 1 gives the content all the space left after the mark.
			row.addView(getNewChildView(nodeInfo), new LinearLayout.LayoutParams(
					0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		} else {
			// Relies on convertView having come from this method, so child 0 is the mark and child
			// 1 the content.
			row = (LinearLayout) convertView;
			mark = (TextView) row.getChildAt(0);
			updateView(row.getChildAt(1), nodeInfo);
		}
		// With numberOfLevels 3, a node at level 5 is indented as level 2, which is 2 × 16 dp, or
		// 96 pixels at density 3.0.
		int level = Math.min(nodeInfo.getLevel(), numberOfLevels - 1);
		row.setPadding(dp(INDENT_DP) * level, 0, 0, 0);
		mark.setText(nodeInfo.isWithChildren() ? (nodeInfo.isExpanded() ? "-" : "+") : "");
		// Set on every bind, even to null, so a recycled row drops the background of its previous
		// node.
		row.setBackground(getBackgroundDrawable(nodeInfo));
		row.setTag(nodeInfo.getId());
		return row;
	}

	private int dp(int value) {
		// The cast truncates: 24 dp at density 1.5 gives 36 pixels, and 16 dp at density 1.33
		// gives 21.
		return (int) (value * activity.getResources().getDisplayMetrics().density);
	}

	/**
	 * Expands a collapsed node with children, collapses an expanded one; other nodes are left as
	 * they are.
	 */
	@SuppressWarnings("unchecked")
	public void handleItemClick(View view, Object id) {
		T treeId = (T) id;
		TreeNodeInfo<T> nodeInfo = treeStateManager.getNodeInfo(treeId);
		if (nodeInfo.isWithChildren()) {
			if (nodeInfo.isExpanded()) {
				treeStateManager.collapseChildren(treeId);
			} else {
				treeStateManager.expandDirectChildren(treeId);
			}
		}
	}
}
