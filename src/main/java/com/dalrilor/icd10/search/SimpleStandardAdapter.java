/*
 * Binds search results to the rows of a tree list, where each node id is an index into a list of
 * result values. Each row shows the value's text with its first HTML anchor turned into a tappable
 * span, header styling at level 0 and a badge icon chosen from the value's badge name. Tapping
 * that span or a leaf row posts a Bundle with title, url and description to a static Handler
 * shared by every instance. Leaf taps also toggle a hidden checkbox whose listener adds the id to,
 * or removes it from, the caller's selected set.
 */
package com.dalrilor.icd10.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrilor.icd10.R;
import com.dalrilor.icd10.treeview.AbstractTreeViewAdapter;
import com.dalrilor.icd10.treeview.TreeNodeInfo;
import com.dalrilor.icd10.treeview.TreeStateManager;

import java.util.ArrayList;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

class SimpleStandardAdapter extends AbstractTreeViewAdapter<Long> {

    /**
     * Static, so each new adapter replaces it and all adapters, with their click spans, post to
     * the handler set last.
     */
    public static Handler myHandler;
    /**
     * The caller's set, changed in place whenever a row's checkbox changes.
     */
    private final Set<Long> selected;
    private final CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // The id comes from the tag that updateView sets on the checkbox.
            final Long id = (Long) buttonView.getTag();
            changeSelected(isChecked, id);
        }
    };
    /**
     * Indexed by tree node id cast to int, so each id in the tree must be a valid index here.
     */
    private ArrayList<SearchFragment.ChildValues> dataArrayList;
    private TreeStateManager<Long> treeStateManager;

    public SimpleStandardAdapter(FragmentActivity activity, final Set<Long> selected, final TreeStateManager<Long> treeStateManager,
                                 final int numberOfLevels, ArrayList<SearchFragment.ChildValues> dataArrayList, Handler handler) {
        super(activity, treeStateManager, numberOfLevels);
        this.selected = selected;
        this.dataArrayList = dataArrayList;
        SimpleStandardAdapter.myHandler = handler;
        this.treeStateManager = treeStateManager;
    }


    /**
     * Adding an id already present or removing an absent one leaves the set unchanged.
     */
    private void changeSelected(final boolean isChecked, final Long id) {
        if (isChecked) {
            selected.add(id);
        } else {
            selected.remove(id);
        }
    }

    private SpannableStringBuilder getDescription(final long id) {
        getManager().getHierarchyDescription(id);
        String value = dataArrayList.get((int) id).childKey;
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // True when the value holds anything shaped like a tag, such as "<a href='x'>".
        if (value.matches(".*\\<[^>]+>.*")) {
            Element link = Jsoup.parse(value).select("a").first();
            String linkText = link.text();

            System.out.println("-----------A----------------" + linkText);

            // Removes every tag non-greedily, one tag at a time, leaving only the text.
            String mytext = value.replaceAll("\\<.*?>", "");
            System.out.println("--------------B--------------" + mytext);
            // Every copy of the anchor text is removed so it appears only once, at the end. For
            // "See <a href='x'>A01</a> for more", linkText is "A01" and mytext becomes "See  for
            // more", 13 characters long.
            if (mytext.contains(linkText)) {
                mytext = mytext.replace(linkText, "");
                System.out.println("------------C---------------" + mytext + "---" + linkText);
            }

            // Plain text first, then the anchor text as a clickable span at the end
            builder.append(mytext);
            builder.append(linkText);

            // The span covers just the appended anchor text; in the example above, that is
            // characters 13 to 16.
            builder.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Log.i("ExampleClickableLink", "The link was clicked!");
                            Message msgObj = myHandler.obtainMessage();
                            Bundle b = new Bundle();
                            // Title and url are both taken from childUrl.
                            b.putString("title", dataArrayList.get((int) id).childUrl);
                            b.putString("url", dataArrayList.get((int) id).childUrl);
                            b.putString("description", dataArrayList.get((int) id).childKey);
                            msgObj.setData(b);
                            myHandler.sendMessage(msgObj);
                        }
                    },
                    mytext.length(), mytext.length() + (linkText.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            builder.append(value);
        }

        return builder;
    }

    @Override
    public View getNewChildView(final TreeNodeInfo<Long> treeNodeInfo) {
        // Inflated with no parent, so the row is not attached to any view group here.
        final LinearLayout viewLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.demo_list_item, null);
        return updateView(viewLayout, treeNodeInfo);
    }

    @Override
    public LinearLayout updateView(final View view, final TreeNodeInfo<Long> treeNodeInfo) {
        final LinearLayout viewLayout = (LinearLayout) view;
        final TextView descriptionView = viewLayout.findViewById(R.id.demo_list_item_description);
        final TextView levelView = viewLayout.findViewById(R.id.demo_list_item_level);
        ImageView ivBadgename = viewLayout.findViewById(R.id.imgView_search_badgename);
        // Rows are reused, so the badge is cleared first and a badge name that matches none of the
        // cases below leaves no image.
        ivBadgename.setBackgroundResource(0);

        descriptionView.setText(getDescription(treeNodeInfo.getId()));
        // This movement method lets the ClickableSpan in the text receive taps.
        descriptionView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        // The movement method makes the view focusable, and a list gives no item click to a row
        // holding a focusable view.
        descriptionView.setFocusable(false);
        levelView.setText(Integer.toString(treeNodeInfo.getLevel()));
        levelView.setVisibility(View.GONE);


        // Level 0 rows are headers: a header background and white text.
        if (treeNodeInfo.getLevel() == 0) {
            descriptionView.setBackgroundResource(R.drawable.listitem_text_header_search);
            descriptionView.setTextColor(Color.WHITE);
        } else {
            // Reset for reused header rows; levelView is never recoloured, so it keeps the plain
            // text colour.
            descriptionView.setBackgroundResource(0);
            descriptionView.setTextColor(levelView.getTextColors());
        }


        // Only these five badge names map to a drawable.
        if (dataArrayList.get(treeNodeInfo.getId().intValue()).badgename.equals("icd-04")) {
            ivBadgename.setBackgroundResource(R.drawable.icd_04);
        } else if (dataArrayList.get(treeNodeInfo.getId().intValue()).badgename.equals("icd-05")) {
            ivBadgename.setBackgroundResource(R.drawable.icd_05);
        } else if (dataArrayList.get(treeNodeInfo.getId().intValue()).badgename.equals("icd-06")) {
            ivBadgename.setBackgroundResource(R.drawable.icd_06);
        } else if (dataArrayList.get(treeNodeInfo.getId().intValue()).badgename.equals("icd-07")) {
            ivBadgename.setBackgroundResource(R.drawable.icd_07);
        } else if (dataArrayList.get(treeNodeInfo.getId().intValue()).badgename.equals("icd-07_blue")) {
            ivBadgename.setBackgroundResource(R.drawable.icd_07_blue);
        }

        final CheckBox box = viewLayout.findViewById(R.id.demo_list_checkbox);
        // The tag is set before setChecked below, so if the listener from an earlier bind fires,
        // it updates this row's id.
        box.setTag(treeNodeInfo.getId());
        // Both branches hide the checkbox; only leaves sync its checked state from the selected
        // set.
        if (treeNodeInfo.isWithChildren()) {
            box.setVisibility(View.GONE);
        } else {
            box.setVisibility(View.GONE);
            box.setChecked(selected.contains(treeNodeInfo.getId()));
        }
        box.setOnCheckedChangeListener(onCheckedChange);

        return viewLayout;
    }

    /**
     * Picks a sample size from the resource's bounds and returns null on any failure. For example,
     * 300x300 halves to 150, then 75, so scale ends at 4.
     */
    public Bitmap decodeFile(int f) {
        Bitmap b = null;
        try {
            final int IMAGE_MAX_SIZE = 70;
            BitmapFactory.Options o = new BitmapFactory.Options();
            // A bounds-only decode reads the width and height without loading any pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getActivity().getResources(), f, o);

            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                // The loop stops as soon as halving either side would take it below 70 pixels.
                if (width_tmp / 2 < IMAGE_MAX_SIZE
                        || height_tmp / 2 < IMAGE_MAX_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The scale is always a power of two: 1, 2, 4 and so on.
            o2.inSampleSize = scale;
            b = BitmapFactory.decodeResource(getActivity().getResources(), f, o2);

        } catch (Exception e) {

        }
        return b;
    }


    @Override
    public long getItemId(final int position) {
        // Ids come from the tree's position mapping, not from the adapter position itself.
        return getTreeId(position);
    }

    @Override
    public void handleItemClick(final View view, final Object id) {
        final Long longId = (Long) id;
        final TreeNodeInfo<Long> info = getManager().getNodeInfo(longId);
        if (info.isWithChildren()) {
            super.handleItemClick(view, id);
        } else {
            final ViewGroup vg = (ViewGroup) view;

            final CheckBox cb = vg.findViewById(R.id.demo_list_checkbox);
            // Clicking the checkbox fires onCheckedChange, which adds the id to or removes it from
            // the selected set.
            cb.performClick();

            // The bundle matches the one the description's click span sends.
            Message msgObj = myHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putString("title", dataArrayList.get(longId.intValue()).childUrl);
            b.putString("url", dataArrayList.get(longId.intValue()).childUrl);
            b.putString("description", dataArrayList.get(longId.intValue()).childKey);
            msgObj.setData(b);
            myHandler.sendMessage(msgObj);


        }

    }
}
