/*
 * Lists top-level ranges fetched from the "range" web path and opens RangeFragment2 for the one
 * tapped. onCreateView either starts a RangeICDService request, handing it mHandler, or, when a
 * retained instance already holds rangeData, rebinds that list directly; mHandler turns the JSON
 * reply into RangeData rows and sets a RangeAdapter. Taps read the row's id from rangeData and its
 * texts from the row views, then hide this fragment and add RangeFragment2 on the back stack.
 */
package com.dalrilor.icd10.range;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrilor.icd10.NetworkInfo.NetworkCheck;
import com.dalrilor.icd10.R;
import com.dalrilor.icd10.common.DeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RangeFragment extends Fragment {

	private Activity context;
	private ArrayList<RangeData> rangeData;
	private ListView lvRange;
	private NetworkCheck netcheck;
	private String webPath = "range";
	boolean bolRangevalue = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so rangeData survives a rotation and
		// onCreateView rebinds it instead of fetching again.
		setRetainInstance(true);
	}

	/**
	 * Factory that stores the given title under the "title" argument.
	 */
	public static RangeFragment newInstance(String title) {
		RangeFragment rangeFragment = new RangeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		rangeFragment.setArguments(bundle);
		return rangeFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View viewRange = inflater.inflate(R.layout.range_fragment, container,false);
		lvRange = viewRange.findViewById(R.id.lv_range);

		context = getActivity();
		netcheck = new NetworkCheck(context);
		Configuration config = getResources().getConfiguration();
		// Both orientations take the same path: fetch when nothing is parsed yet, else rebind.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
				if(rangeData == null)
				{
					// With no network the NetworkCheck error is shown and the list stays empty
					// until the view is created again.
					if (netcheck.isNetworkAvailable()) 
					{	
						RangeICDService rangeService = new RangeICDService(context,lvRange,DeviceInfo.getApikey(),webPath,mHandler);
						rangeService.execute("");
					} 
					else 
					{
						netcheck.showError().show();
					}
				}
				else 
				{
					lvRange.setAdapter(new RangeAdapter(context, rangeData));
				}
		} 
		else 
		{
			if(rangeData == null)
			{
					
					if (netcheck.isNetworkAvailable()) 
					{
							
						RangeICDService rangeService = new RangeICDService(context,lvRange,DeviceInfo.getApikey(),webPath,mHandler);
						rangeService.execute("");
					} 
					else 
					{
						netcheck.showError().show();
					}
			} 
			else 
			{
				lvRange.setAdapter(new RangeAdapter(context, rangeData));
			}
		}

		lvRange.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,	long id) {

				bolRangevalue = false;
				TextView tvTitle = v.findViewById(R.id.tv_range_title);
				TextView tvDiscription = v.findViewById(R.id.tv_range_description);
				// The id comes from rangeData by position, while title and description are read
				// back from the tapped row's own text views.
				String rangeID = rangeData.get(position).rangeId;

				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				RangeFragment2 f2 = new RangeFragment2();

				Bundle bundle = new Bundle();
				bundle.putString("rangeOrCode","range");
				bundle.putString("rangeID", rangeID);
				bundle.putString("tvTitle", tvTitle.getText().toString());
				bundle.putString("tvDiscription", tvDiscription.getText().toString());

				f2.setArguments(bundle);
				// Hiding rather than removing keeps this fragment and its list alive beneath
				// RangeFragment2; the back stack entry undoes the hide and the add together.
				fragmentTransaction.addToBackStack("RangeFragment");
				
				fragmentTransaction.hide(RangeFragment.this);
				fragmentTransaction.add(R.id.realtabcontent, f2, "RangeFragment");
				fragmentTransaction.show(f2);
				fragmentTransaction.commit();

			}
		});
		return viewRange;
	}

	/**
	 * Parses the service reply kept under the "message" key. A reply lacking "range_array" only
	 * shows a toast and leaves rangeData null, so the next onCreateView fetches again.
	 */
	final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {

			String str = message.getData().getString("message");
			System.out.println("-------In Fragment-----------" + str);

			if (str.contains("range_array")) {

				rangeData = new ArrayList<RangeData>();

				// Rows parsed before a JSONException stay in rangeData and are still bound below,
				// e.g. a failure on the third object leaves two rows shown.
				try {

					JSONObject jsonObj = new JSONObject(str);

					JSONArray jsonArray = jsonObj.getJSONArray("range_array");

					for (int i = 0; i < jsonArray.length(); i++) {

						RangeData rangeRow = new RangeData();

						JSONObject obj = jsonArray.getJSONObject(i);

						rangeRow.rangeId = obj.getString("id");
						rangeRow.rangeTitle = obj.getString("range_title");
						rangeRow.rangeDiscription = obj.getString("description");
						rangeData.add(rangeRow);

					}

				} catch (JSONException je) {

					je.printStackTrace();
				}

				lvRange.setAdapter(new RangeAdapter(context, rangeData));
			} else {

				Toast.makeText(context, "No Record found", Toast.LENGTH_SHORT).show();
			}
		}
	};

	class RangeData implements Serializable {

		String rangeId;
		String rangeTitle;
		String rangeDiscription;
	}
}
