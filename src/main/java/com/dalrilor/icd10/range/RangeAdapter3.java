/*
 * Adapts a RangeDetailData list for a ListView through the list_range_adapter3 layout, one row per
 * entry with its title and description. getView follows the holder pattern: it inflates and tags a
 * new row only when none is recycled, then sets both texts from the entry at that position.
 */
package com.dalrilor.icd10.range;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrilor.icd10.R;

import java.util.ArrayList;

public class RangeAdapter3 extends BaseAdapter {

	private Context context;
	private ArrayList<RangeDetailData> rangeDetialData;
	private LayoutInflater inflater;

	public RangeAdapter3(Context context,ArrayList<RangeDetailData> rangeDetialData) {

		this.context = context;
		this.rangeDetialData = rangeDetialData;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return rangeDetialData.size();
	}

	/**
	 * Returns the position, not the entry; the id is the position too.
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
		
			if(convertView==null){
				
				vi = inflater.inflate(R.layout.list_range_adapter3, null);
				holder = new ViewHolder();
				holder.txtRangeTitle = vi.findViewById(R.id.tv_range_title_3);
				holder.txtDiscription = vi.findViewById(R.id.tv_range_description_3);
				vi.setTag(holder);
	
			}else{
	
				 holder = (ViewHolder)vi.getTag();
			}
			
			// Both texts are set on every call, so recycled rows show the current entry.
			holder.txtRangeTitle.setText(rangeDetialData.get(position).rangeDetailTitle);
			holder.txtDiscription.setText(rangeDetialData.get(position).rangeDetailDiscription);
		return vi;

	}


	class ViewHolder {

		TextView txtRangeId;
		TextView txtRangeTitle;
		TextView txtDiscription;
	}
}
