/*
 * Reads all search_history names once when the view is created and shows them, in id order, in a
 * one-line list. A tap sets SearchFragment.bolSearchHistory, passes the term as the "SearchItem"
 * argument to a new SearchFragment, and places it in R.id.realtabcontent on the back stack, so
 * Back shows this list again.
 */
package com.dalrilor.icd10.searchhistory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalrilor.icd10.DatabaseHandler;
import com.dalrilor.icd10.R;
import com.dalrilor.icd10.common.SearchName;
import com.dalrilor.icd10.search.SearchFragment;

import java.util.ArrayList;

/**
 * Lists the saved search terms; a tapped term is searched again in SearchFragment.
 */
public class SearchHistoryFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root of the layout must be a ListView for this cast to work.
		ListView lvHistory = (ListView) inflater.inflate(R.layout.search_history_fragment, container, false);
		// Declared final so the click listener can read it; its order matches the adapter's
		// positions, which is why terms.get(position) gives the tapped text.
		final ArrayList<String> terms = new ArrayList<String>();
		for (SearchName searchName : new DatabaseHandler(getActivity()).getAllSearchHistory()) {
			terms.add(searchName.getName());
		}
		lvHistory.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, terms));
		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The flag is static, so it is already set when the new SearchFragment runs.
				SearchFragment.bolSearchHistory = true;
				SearchFragment fragment = new SearchFragment();
				Bundle bundle = new Bundle();
				bundle.putString("SearchItem", terms.get(position));
				fragment.setArguments(bundle);
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.replace(R.id.realtabcontent, fragment);
				fragmentTransaction.commit();
			}
		});
		return lvHistory;
	}
}
