/*
 * Shows what lies under one chosen range, either its sub-ranges or its codes, fetched by
 * RangeICDService2 for the range id passed in the arguments. onCreateView picks the "range" or
 * "child" web path and starts the request with mHandler, or rebinds lists a retained instance
 * already parsed; mHandler fills rangeDetailData or codeDetailData1 and sets code_array and
 * rangeOrCodetype to record which. Row taps push CodeOrRangeFragment with the row's fields and
 * that type, while mHandler1 replaces the container with ConversionDetailFragment.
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

import com.dalrilor.icd10.ConversionDetailFragment;
import com.dalrilor.icd10.NetworkInfo.NetworkCheck;
import com.dalrilor.icd10.R;
import com.dalrilor.icd10.TabSelecterActivity;
import com.dalrilor.icd10.common.DeviceInfo;
import com.dalrilor.icd10.range.code.CodeOrRangeAdapter4;
import com.dalrilor.icd10.range.code.CodeOrRangeFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RangeFragment2 extends Fragment{

	private Context context;
	/**
	 * Static, so every instance shares the one ListView last assigned in onCreateView; both
	 * handlers set adapters on it.
	 */
	public  static ListView lvDetailRange;
	private String webPath;
	private NetworkCheck netcheck;
	private ArrayList<RangeDetailData> rangeDetailData;
	/**
	 * True once a code list has been parsed; it decides the adapter on rebind and the click path.
	 */
	private boolean code_array;
	private ArrayList<CodeDetailData1> codeDetailData1;
	/**
	 * Set by mHandler to "range" or "code" and forwarded to CodeOrRangeFragment on tap.
	 */
	private String rangeOrCodetype;
	boolean value = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the parsed lists and flags across rotation so the checks
		// below can skip the request.
		setRetainInstance(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		
		// The cast requires the host activity to be a TabSelecterActivity.
		context = (TabSelecterActivity)getActivity();
		netcheck = new NetworkCheck(context);
		View viewRangeDetail = inflater.inflate(R.layout.range_fragment_detail, container,false);
		TextView tvHeader = viewRangeDetail.findViewById(R.id.tv_header);
		lvDetailRange = viewRangeDetail.findViewById(R.id.lv_detail_range);
		
		
		final Bundle bundle = this.getArguments();
		
		// Literal-first equals sends both a missing argument and any value other than "range" to
		// the "child" path.
		if ("range".equals(bundle.getString("rangeOrCode"))) 
    	{
			webPath = "range";
		} 
    	else 
    	{
			webPath = "child";
		}
		String tvTitle = bundle.getString("tvTitle");
    	String tvRangeID = bundle.getString("rangeID");
    	
		String tvDiscription = bundle.getString("tvDiscription");
		
		// The header joins title and description with two tabs.
		tvHeader.setText(tvTitle + "\t\t" + tvDiscription);
		
		
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			// Fetch only while no response has been parsed. A retained instance rebinds the list it
			// parsed instead.
			if (rangeDetailData == null && codeDetailData1 == null) 
			{
				if (netcheck.isNetworkAvailable()) 
				{
					
					// The range id from the arguments is passed along with mHandler, which parses
					// the reply below.
					RangeICDService2 rangeDetailService = new RangeICDService2(context, lvDetailRange, DeviceInfo.getApikey(), webPath,mHandler,tvRangeID);
					rangeDetailService.execute("");
				} 
				else 
				{
					netcheck.showError().show();
				}
			} 
			else if (code_array)
				lvDetailRange.setAdapter(new CodeOrRangeAdapter4(context, codeDetailData1, mHandler1));
			else 
				lvDetailRange.setAdapter(new RangeAdapter2(context, rangeDetailData));

		} 
		else 
		{
			// Same fetch-or-rebind choice as in landscape.
			if (rangeDetailData == null && codeDetailData1 == null) 
			{
				if (netcheck.isNetworkAvailable()) 
				{
					RangeICDService2 rangeDetailService = new RangeICDService2(context, lvDetailRange, DeviceInfo.getApikey(),webPath, mHandler,tvRangeID);
					rangeDetailService.execute("");
				} 
				else 
				{
					netcheck.showError().show();
				}
			} 
			else if (code_array)
				lvDetailRange.setAdapter(new CodeOrRangeAdapter4(context, codeDetailData1, mHandler1));
			else 
				lvDetailRange.setAdapter(new RangeAdapter2(context, rangeDetailData));
		}

		// Which list the tap indexes depends on code_array, so positions map to the list currently
		// bound.
		lvDetailRange.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				
				value = false;
				
				if (code_array) 
				{
					// Code rows with an empty have_child open nothing on tap; a non-empty value is
					// passed on as the child id.
					if (!codeDetailData1.get(position).codeDetailHaveChild.equalsIgnoreCase("")) 
					{
						String codeChildId = codeDetailData1.get(position).codeDetailHaveChild;
						String codeTitle = codeDetailData1.get(position).codeDetailTitle;
						String codeDescription = codeDetailData1.get(position).codeDetailDescription;

						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						CodeOrRangeFragment f2 = new CodeOrRangeFragment();

						Bundle bundle = new Bundle();
						bundle.putString("rangeOrCode", rangeOrCodetype);
						bundle.putString("codeChildId", codeChildId);
						bundle.putString("codeTitle", codeTitle);
						bundle.putString("codeDescription", codeDescription);

						f2.setArguments(bundle);
						// Unlike RangeFragment, this fragment is not hidden; CodeOrRangeFragment
						// is added above it and the back stack entry removes it again.
						fragmentTransaction.addToBackStack("RangeFragment2");
						fragmentTransaction.add(R.id.realtabcontent, f2, "RangeFragment2");
						fragmentTransaction.commit();

					}
				} 
				else 
				{

					// Sub-range rows open CodeOrRangeFragment, keyed by the row's id, title and
					// description.
					String rangeDetailID = rangeDetailData.get(position).rangeDetailId;
					String rangeDetailTitle = rangeDetailData.get(position).rangeDetailTitle;
					String rangeDetailDiscription = rangeDetailData.get(position).rangeDetailDiscription;

					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					CodeOrRangeFragment f2 = new CodeOrRangeFragment();

					Bundle bundle = new Bundle();
					bundle.putString("rangeOrCode", rangeOrCodetype);
					bundle.putString("rangeDetailID", rangeDetailID);
					bundle.putString("rangeDetailTitle", rangeDetailTitle);
					bundle.putString("rangeDetailDiscription", rangeDetailDiscription);

					f2.setArguments(bundle);
					fragmentTransaction.addToBackStack("RangeFragment2");
					fragmentTransaction.add(R.id.realtabcontent, f2, "RangeFragment2");
					fragmentTransaction.commit();
				}
			}

		});
		return viewRangeDetail;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Parses the RangeICDService2 response. Both range_array and code_array must exist; if
	 * code_array is missing, parsing throws and leaves both lists null, so the next view asks again.
	 */
	final Handler mHandler = new Handler() {
	private JSONObject jsonResult;
	@Override
	public void handleMessage(Message message) 
		{
			String json = message.getData().getString("message");
			try 
			{
				// Replies without "range_array" are ignored, leaving both lists null.
				if(json.contains("range_array"))
				{
					jsonResult = new JSONObject(json);
					JSONArray rangearray = jsonResult.getJSONArray("range_array");
					JSONArray codearray = jsonResult.getJSONArray("code_array");
					int rlength = rangearray.length();
					int clength = codearray.length();
					System.out.println("--------uiojiojoio----------"+rangearray.toString()+"------------------"+rlength);
					System.out.println("--------jjlkjkk----------"+codearray.toString()+"--------------------"+clength);
					// no codes under this range: list its sub-ranges instead
					if("empty".equals(codearray.opt(0)))
					{
						// Reached only when code_array's first element is the string "empty";
						// opt(0) gives null for [], so an empty array takes the code branch and
						// binds zero rows.
						rangeOrCodetype = "range";
						rangeDetailData  = new ArrayList<RangeDetailData>();
						for (int i = 0; i < rangearray.length(); i++) 
						{
							RangeDetailData details = new RangeDetailData();
							JSONObject obj = rangearray.getJSONObject(i);
							
							details.rangeDetailId = obj.getString("id");
							details.rangeDetailTitle = obj.getString("range_title");
							details.rangeDetailDiscription = obj.getString("description");
							
							rangeDetailData.add(details);
							
						}
						
						lvDetailRange.setAdapter(new RangeAdapter2(context,rangeDetailData));
					}
					else
					{
						// code_array is set before the loop, so a JSONException partway leaves the
						// flag true and codeDetailData1 holding the rows parsed so far, unbound
						// now but rebound by the next onCreateView.
						rangeOrCodetype = "code";
					    code_array = true;
						codeDetailData1 = new ArrayList<CodeDetailData1>();
							
						for(int i =0;i<codearray.length();i++)
						{
							CodeDetailData1 codedetails = new CodeDetailData1();
							JSONObject obj = codearray.getJSONObject(i);
							
						System.out.println("---------------------------"+obj.toString());
						// badgename is optional, found by searching the object's text, and stored
						// as an empty string when absent; have_child, code_title, description and
						// url are required and throw if missing.
						if(obj.toString().contains("badgename"))
							codedetails.codeBadgename = obj.getString("badgename");
						else
							codedetails.codeBadgename = "";
							codedetails.codeDetailHaveChild = obj.getString("have_child");
							codedetails.codeDetailTitle = obj.getString("code_title");
							codedetails.codeDetailDescription = obj.getString("description");
							codedetails.codeUrl = obj.getString("url");
							codeDetailData1.add(codedetails);
						
							
						}
						// The adapter receives mHandler1, the handler that opens
						// ConversionDetailFragment below.
						lvDetailRange.setAdapter(new CodeOrRangeAdapter4(context,codeDetailData1,mHandler1));
					}
				}
			 				
			} 
			catch (JSONException je) 
			{
								
				je.printStackTrace();
			}
	}
  };
  
  /**
   * Opens the code's detail screen from a message carrying title, url and description, replacing
   * the container's content; the back stack entry lets back return here.
   */
  final Handler mHandler1 = new Handler()
	{
		@Override
		public void handleMessage(Message message) 
		{
			String  titleID,url,tvDiscription;
			titleID  = message.getData().getString("title");
			url = message.getData().getString("url");
			tvDiscription = message.getData().getString("description");
			
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			ConversionDetailFragment f6 = new ConversionDetailFragment();
			
			Bundle bundle2 = new Bundle();
			bundle2.putString("tvId", titleID);
			bundle2.putString("url", url);
			bundle2.putString("type", "2");
			bundle2.putString("tvDiscription", tvDiscription);
			
			f6.setArguments(bundle2);
			fragmentTransaction.addToBackStack("RangeFragment2");
			fragmentTransaction.replace(R.id.realtabcontent,f6,"RangeFragment2");
			fragmentTransaction.commit();
		}	
  };
}
