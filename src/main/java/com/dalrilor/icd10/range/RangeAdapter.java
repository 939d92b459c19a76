/*
 * Binds RangeFragment's parsed top-level ranges to a list, one row per RangeData showing its title
 * and description. getView inflates list_range_fragment only when no recycled row is offered,
 * caches the two text views in a ViewHolder tag, and then refills them from the row at the given
 * position.
 */
package com.dalrilor.icd10.range;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrilor.icd10.R;

import java.util.ArrayList;

public class RangeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<RangeFragment.RangeData> rangeData;
	private LayoutInflater inflater;

	public RangeAdapter(Activity activity, ArrayList<RangeFragment.RangeData> rangeData) {

		this.context = activity;
		this.rangeData = rangeData;
		
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {

		return rangeData.size();
	}

	/**
	 * Returns the position itself, not the RangeData; item ids are likewise the index.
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
		
			// Recycled rows already carry their ViewHolder, so findViewById runs once per inflated
			// row.
			if(convertView==null){
				
				vi = inflater.inflate(R.layout.list_range_fragment, null);
				holder = new ViewHolder();
				holder.txtRangeTitle = vi.findViewById(R.id.tv_range_title);
				holder.txtDiscription = vi.findViewById(R.id.tv_range_description);
				vi.setTag(holder);
	
			}else{
	
				 holder = (ViewHolder)vi.getTag();
			}
		
			holder.txtRangeTitle.setText(rangeData.get(position).rangeTitle);
			holder.txtDiscription.setText(rangeData.get(position).rangeDiscription);
		return vi;

	}


	class ViewHolder {

		TextView txtRangeId;
		TextView txtRangeTitle;
		TextView txtDiscription;
	}
}
