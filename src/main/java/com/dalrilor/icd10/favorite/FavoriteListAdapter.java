/*
 * Binds each FavoriteFragment.FavoriteCode to a list_favorite row that shows only its codeName,
 * reusing a recycled view when the ListView offers one.
 */
package com.dalrilor.icd10.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrilor.icd10.R;

import java.util.ArrayList;

/**
 * Lists the saved favorite codes in the order FavoriteFragment passes them.
 */
public class FavoriteListAdapter extends BaseAdapter {

	private ArrayList<FavoriteFragment.FavoriteCode> favoriteData;
	private LayoutInflater inflater;

	public FavoriteListAdapter(Context context, ArrayList<FavoriteFragment.FavoriteCode> favoriteData) {
		this.favoriteData = favoriteData;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return favoriteData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position and not the entry; callers index the list they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_favorite, null);
		}
		// The view is looked up on every bind because no holder is kept; the text is always reset,
		// so recycled rows show the right code.
		TextView tvFavorite = vi.findViewById(R.id.tv_favorite);
		tvFavorite.setText(favoriteData.get(position).codeName);
		return vi;
	}
}
