/*
 * Lists the saved favorites read through DatabaseHandler and, when a row is tapped, swaps the tab
 * content for a ConversionDetailFragment about that code. onCreateView copies each Favorites
 * record's name and type into a FavoriteCode holder. If there are none it shows a "No Record
 * Found" message; otherwise it backs the ListView with FavoriteListAdapter. The click listener
 * looks up the tapped row by position in that same final list, so the list and the adapter must
 * keep the same order.
 */
package com.dalrilor.icd10.favorite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrilor.icd10.ConversionDetailFragment;
import com.dalrilor.icd10.DatabaseHandler;
import com.dalrilor.icd10.R;
import com.dalrilor.icd10.common.Favorites;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment{ 
	private ListView fvList;
	private TextView tvRecord;

	@Override 
	public void onCreate(Bundle savedInstanceState) { 
	super.onCreate(savedInstanceState); 
	// Keeps this fragment instance across configuration changes, but onCreateView still runs again
	// and rebuilds the views and the list.
	setRetainInstance(true); 
	} 
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	Bundle savedInstanceState) { 
	// With a null parent, the root's layout params are not resolved against the container.
	View convertView = inflater.inflate(R.layout.favorite_fragment, null);
	fvList=convertView.findViewById(R.id.favorite_listview);
	tvRecord=convertView.findViewById(R.id.tvNoRecord);
	// Hidden up front so the message appears only in the empty case below.
	tvRecord.setVisibility(View.GONE);

	DatabaseHandler db = new DatabaseHandler(getActivity());

	 // Favorites are read again each time the view is created, so popping back from the detail
	 // screen shows current data.
	 List<Favorites> list = db.getAllFavorites();
	 final ArrayList<FavoriteCode> arrayData = new ArrayList<FavoriteCode>();
	 for (Favorites cn : list) {
			FavoriteCode fvCode=new FavoriteCode();
	            String log = "Id: "+cn.getID()+" ,Name: " + cn.getName();
	            fvCode.codeName=cn.getName();
	    		fvCode.codeType=cn.getType();
	            // Writing favorite to log
	        Log.d("Name: ", log);
	        // Adding favorite to list
	        arrayData.add(fvCode);
	    }

	 // When the list is empty no adapter is set; the listener below is still attached but has no
	 // rows to fire on.
	 if(arrayData.size() == 0)
	 {
		 tvRecord.setVisibility(View.VISIBLE);
		 tvRecord.setText("No Record Found");
	 }else
	 {
		 fvList.setAdapter(new FavoriteListAdapter(getActivity(),arrayData));
	 }
	 fvList.setOnItemClickListener(new OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position,
		            long id) {
		    	// The position indexes arrayData directly, which holds only while
		    	// FavoriteListAdapter shows rows in list order.
		    	String titleID=arrayData.get(position).codeName;
				String type=arrayData.get(position).codeType;
		    	FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				ConversionDetailFragment fragment = new ConversionDetailFragment();
				Bundle bundle = new Bundle();
				// The detail fragment gets the code name under "tvId" and the code type under
				// "type".
				bundle.putString("tvId", titleID);
				bundle.putString("url", "url");
				bundle.putString("type", type);
				bundle.putString("tvDiscription", "tvDiscription");
				fragment.setArguments(bundle);
				// Adding to the back stack lets Back undo the replace and return to this list.
				fragmentTransaction.addToBackStack("RangeFragment2");
				fragmentTransaction.replace(R.id.realtabcontent, fragment,
								"SearchFragment");
				fragmentTransaction.commit();
			}
		});
	return convertView; 


	} 
	/**
	 * Holds the name and type for one row; as a non-static inner class each instance keeps a
	 * reference to the fragment.
	 */
	class FavoriteCode{
		String codeName,codeType;
	}
	}
