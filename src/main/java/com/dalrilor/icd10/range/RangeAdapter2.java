/*
 * Binds the sub-ranges RangeFragment2 parses for a chosen range to its list, showing each
 * RangeDetailData's title and description. Rows come from list_range_detail_fragment; getView
 * inflates one only when the list offers no recycled view, stores the looked-up views in a
 * ViewHolder tag, and rewrites both texts on every call, so a reused row never keeps a previous
 * position's text.
 */
package com.dalrilor.icd10.range;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrilor.icd10.R;

import java.util.ArrayList;

public class RangeAdapter2 extends BaseAdapter {

	private Context context;
	private ArrayList<RangeDetailData> rangeDetialData;
	private LayoutInflater inflater;
	public RangeFragment2 f2;

	public RangeAdapter2(Context context,ArrayList<RangeDetailData> rangeDetialData) {

		this.context = context;
		this.rangeDetialData = rangeDetialData;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return rangeDetialData.size();
	}

	/**
	 * Returns the index rather than the row; callers read rangeDetialData by position.
	 */
	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;
		
			// Only a freshly inflated row needs its views found; a recycled one reuses the tag.
			if(convertView==null){
				
				vi = inflater.inflate(R.layout.list_range_detail_fragment, null);
				holder = new ViewHolder();
				holder.txtRangeTitle = vi.findViewById(R.id.tv_range_detail_title);
				holder.txtDiscription = vi.findViewById(R.id.tv_range_detail_description);
				holder.imgForword = vi.findViewById(R.id.iv_range_detail);
				vi.setTag(holder);
	
			}else{
	
				 holder = (ViewHolder)vi.getTag();
			}
		
			holder.txtRangeTitle.setText(rangeDetialData.get(position).rangeDetailTitle);
			holder.txtDiscription.setText(rangeDetialData.get(position).rangeDetailDiscription);
		return vi;

	}


	class ViewHolder {

		TextView txtRangeId;
		TextView txtRangeTitle;
		TextView txtDiscription;
		ImageView imgForword;
	}
}
