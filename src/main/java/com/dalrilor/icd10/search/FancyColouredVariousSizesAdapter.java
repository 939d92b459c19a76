/*
 * Adapts the standard search tree adapter so that rows shrink their text with depth and levels 0,
 * 1 and 2 get white, gray and yellow backgrounds.
 */
package com.dalrilor.icd10.search;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrilor.icd10.R;
import com.dalrilor.icd10.treeview.TreeNodeInfo;
import com.dalrilor.icd10.treeview.TreeStateManager;

import java.util.ArrayList;
import java.util.Set;

final class FancyColouredVariousSizesAdapter extends SimpleStandardAdapter {


    public FancyColouredVariousSizesAdapter(FragmentActivity activity, final Set<Long> selected, final TreeStateManager<Long> treeStateManager, int numberOfLevels, ArrayList<SearchFragment.ChildValues> dataArrayList) {
        // The superclass's own static handler is passed back in, so the constructor's assignment
        // leaves the shared handler at whatever an earlier adapter set.
        super(activity, selected, treeStateManager, numberOfLevels,
                dataArrayList,
                myHandler);
    }

    @Override
    public LinearLayout updateView(View view, TreeNodeInfo<Long> treeNodeInfo) {
        LinearLayout viewLayout = super.updateView(view, treeNodeInfo);

        TextView descriptionView = viewLayout.findViewById(R.id.demo_list_item_description);
        TextView levelView = viewLayout.findViewById(R.id.demo_list_item_level);
        // The size falls by 2 per level: level 0 gives 20, level 1 gives 18, level 2 gives 16, and
        // level 10 would give 0.
        descriptionView.setTextSize(20 - 2 * treeNodeInfo.getLevel());
        levelView.setTextSize(20 - 2 * treeNodeInfo.getLevel());
        return viewLayout;
    }

    @Override
    public Drawable getBackgroundDrawable(TreeNodeInfo<Long> treeNodeInfo) {
        final Drawable result;
        // Only levels 0 to 2 get a colour; any deeper level returns null.
        switch (treeNodeInfo.getLevel()) {
            case 0:
                result = new ColorDrawable(Color.WHITE);
                break;
            case 1:
                result = new ColorDrawable(Color.GRAY);
                break;
            case 2:
                result = new ColorDrawable(Color.YELLOW);
                break;
            default:
                result = null;
        }
        return result;
    }
}
