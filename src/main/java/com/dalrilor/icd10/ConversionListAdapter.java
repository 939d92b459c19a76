/*
 * Adapts a list of ConversionFragment.Data rows for a ListView and reuses recycled row views
 * through a ViewHolder stored as the view's tag. Each bind sets all three texts and the header's
 * visibility, so a recycled row never keeps the header of a previous item.
 */
package com.dalrilor.icd10;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists conversion results: a section header where the row carries one, then its code and
 * description. ConversionFragment reads tv_id and tv_discription back from a clicked row.
 */
public class ConversionListAdapter extends BaseAdapter {

	private ArrayList<ConversionFragment.Data> cData;
	private LayoutInflater inflater;

	public ConversionListAdapter(Context context, ArrayList<ConversionFragment.Data> cData) {
		this.cData = cData;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return cData.size();
	}

	/**
	 * Returns the position, not the Data object; callers must index the list themselves.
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
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_conversion_fragment, null);
			holder = new ViewHolder();
			holder.txtHeader = vi.findViewById(R.id.tv_header);
			holder.txtId = vi.findViewById(R.id.tv_id);
			holder.txtDiscription = vi.findViewById(R.id.tv_discription);
			// The tag keeps the looked-up TextViews so that recycled rows skip findViewById.
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		ConversionFragment.Data data = cData.get(position);
		holder.txtHeader.setText(data.Header);
		// Header must not be null because equals is called on it; an empty header hides the
		// TextView.
		holder.txtHeader.setVisibility(data.Header.equals("") ? View.GONE : View.VISIBLE);
		holder.txtId.setText(data.CodeName);
		holder.txtDiscription.setText(data.CodeDescription);
		return vi;
	}

	class ViewHolder {
		TextView txtHeader;
		TextView txtId;
		TextView txtDiscription;
	}
}
