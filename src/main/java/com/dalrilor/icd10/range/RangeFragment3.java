/*
 * Shows a list of ICD-10 ranges for one parent under a header, and opens a detail fragment when a
 * row is tapped. onCreateView reads the header text and the request id from its arguments. It then
 * either rebinds rangeDetailData kept from an earlier view or starts RangeICDService3, which posts
 * the JSON reply to mHandler. mHandler parses that reply on the thread that built it, fills
 * rangeDetailData and sets the adapter. The click listener reads rows from that same list by
 * position, and because the instance is retained, the list outlives view rebuilds such as
 * rotation.
 */
package com.dalrilor.icd10.range;

import android.content.Context;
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

import com.dalrilor.icd10.NetworkInfo.NetworkCheck;
import com.dalrilor.icd10.R;
import com.dalrilor.icd10.common.DeviceInfo;
import com.dalrilor.icd10.range.code.CodeOrRangeFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RangeFragment3 extends Fragment{
	private Context context;
	private String webPath="range";
	public static ListView lvRange3;
	private NetworkCheck netcheck;
	private ArrayList<RangeDetailData> rangeDetailData;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Keeps this instance, and so rangeDetailData, across configuration changes; a rebuilt
	    // view then rebinds the loaded rows instead of sending a new request.
	    setRetainInstance(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		context=getActivity();
		netcheck=new NetworkCheck(getActivity());
		View viewRangeDetail=inflater.inflate(R.layout.range_fragment_3,null);
		TextView tvHeader=viewRangeDetail.findViewById(R.id.tv_header);
		lvRange3=viewRangeDetail.findViewById(R.id.lv_range_3);
		final Bundle bundle = getArguments();
        // The value stored under "rangeTitle3" is the one sent as the request id, while "rangeID3"
        // and "rangeDiscription3" only fill the header, joined by two tabs.
        String tvTitle=bundle.getString("rangeID3");
        final String tvRangeID=bundle.getString("rangeTitle3");
        String tvDiscription=bundle.getString("rangeDiscription3");
        tvHeader.setText(tvTitle+"\t\t"+tvDiscription);
        Configuration config = getResources().getConfiguration();
    	// Both orientations take the same steps: fetch when no rows are held yet, otherwise rebind
    	// the held rows.
    	if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
    	{
    		if(rangeDetailData==null)
    		{
        		// With no network the error dialog is shown and the list stays empty;
        		// rangeDetailData remains null, so the next view rebuild tries the request again.
        		if(netcheck.isNetworkAvailable()){
        			RangeICDService3 rangeDetailService=new RangeICDService3(context,lvRange3,
        					DeviceInfo.getApikey(),webPath,mHandler,tvRangeID);
        			rangeDetailService.execute("");
        		}else{
        			netcheck.showError().show();
        		}    			
    		}else{
    			lvRange3.setAdapter(new RangeAdapter2(context,rangeDetailData));
    		}
    	}
    	else
    	{    		
    		if(rangeDetailData==null)
        	{
        		if(netcheck.isNetworkAvailable()){
        			RangeICDService3 rangeDetailService=new RangeICDService3(context,lvRange3,
        					DeviceInfo.getApikey(),webPath,mHandler,tvRangeID);
        			rangeDetailService.execute("");
        		}else{
        			netcheck.showError().show();
        		}    			
    		}else{
    			lvRange3.setAdapter(new RangeAdapter2(context,rangeDetailData));
    		}    		
    	}
        // The position indexes rangeDetailData directly, so the adapter must hold the same rows in
        // the same order.
        lvRange3.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				String rangeDetailID=rangeDetailData.get(position).rangeDetailId;
	        	String rangeDetailTitle=rangeDetailData.get(position).rangeDetailTitle;
	        	String rangeDetailDiscription=rangeDetailData.get(position).rangeDetailDiscription;
	        	FragmentManager fragmentManager = getFragmentManager();
	            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	            CodeOrRangeFragment fragment = new CodeOrRangeFragment();
	            Bundle bundle = new Bundle();
	            bundle.putString("rangeDetailID", rangeDetailID);
	            bundle.putString("rangeDetailTitle", rangeDetailTitle);
	            bundle.putString("rangeDetailDiscription", rangeDetailDiscription);
	            fragment.setArguments(bundle);
	            // Adding to the back stack lets Back restore this fragment, and its retained rows
	            // are then rebound without a request.
	            fragmentTransaction.addToBackStack(null);
	            fragmentTransaction.replace(R.id.realtabcontent, fragment);
	            fragmentTransaction.commit();
			}
        });
        return viewRangeDetail;
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, which
	 * lets handleMessage set the list adapter directly.
	 */
	final Handler mHandler = new Handler() {
		private JSONObject jsonResult;
		@Override
		public void handleMessage(Message msg) {
	          	// The reply arrives as text under the "message" key, which is where
	          	// RangeICDService3 puts it in the Bundle.
	          	String jsonString = msg.getData().getString("message");
	          	if(jsonString.contains("range_array")){
	          		try{
	          			jsonResult=new JSONObject(jsonString);
	          			JSONArray rangeArray=jsonResult.getJSONArray("range_array");
	          			// A reply lacking "code_array" throws JSONException here and is only
	          			// logged, leaving the list as it was.
	          			JSONArray codeArray1=jsonResult.getJSONArray("code_array");
	          				int rangeArrayLength = rangeArray.length();
	          				int codeArrayLength = codeArray1.length();
	          					System.out.println("--------uiojiojoio----------"+rangeArray.toString()+"------------------"+rangeArrayLength);
	          					System.out.println("--------jjlkjkk----------"+codeArray1.toString()+"--------------------"+codeArrayLength);
	          					// the range list is shown only when the code array is marked empty
	          					if("empty".equals(codeArray1.opt(0))){  										
	          						// Assigned only once both arrays are read, so a reply that fails before
	          						// this point leaves it null and the next view asks again.
	          						rangeDetailData=new ArrayList<RangeDetailData>();
	        							// For example, a reply with "code_array":["empty"] and two
	        							// range objects, each having id, range_title and
	        							// description, yields two rows; a missing field throws
	        							// mid-loop, keeping the rows added so far but setting no
	        							// adapter.
	        							for(int i=0; i<rangeArray.length();i++){
	        								RangeDetailData rangeDetailDataObj=new RangeDetailData();
	        								JSONObject rangeObj=rangeArray.getJSONObject(i);
	        								rangeDetailDataObj.rangeDetailId=rangeObj.getString("id");
	        				            	rangeDetailDataObj.rangeDetailTitle=rangeObj.getString("range_title");
	        				            	rangeDetailDataObj.rangeDetailDiscription=rangeObj.getString("description");
	        				            	rangeDetailData.add(rangeDetailDataObj);
	        							}
	        							lvRange3.setAdapter(new RangeAdapter3(context,rangeDetailData));
	        						}
	          		}
	          		catch (JSONException e) {
	        			e.printStackTrace();
	        		}
	          		
	          	}
			}
    };
}
