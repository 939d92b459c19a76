/*
 * Shows one level of an ICD-10 range or code hierarchy as a list, and the fragment arguments
 * decide which level. On first display it starts CodeOrRangeICDService4, whose parsed JSON reply
 * comes back through mHandler. mHandler fills either codeDetailData1 or rangeDetailData, records
 * which one in code_array, and sets the matching adapter. The instance is retained, and
 * bolCodeValue is cleared whenever the user moves on, so a recreated view rebuilds its adapter
 * from those lists instead of fetching again. Row taps push a CodeFragment4 for the next level,
 * while mHandler1, fed by CodeOrRangeAdapter4, swaps in a ConversionDetailFragment.
 */
package com.dalrilor.icd10.range.code;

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

import com.dalrilor.icd10.ConversionDetailFragment;
import com.dalrilor.icd10.R;
import com.dalrilor.icd10.TabSelecterActivity;
import com.dalrilor.icd10.common.DeviceInfo;
import com.dalrilor.icd10.range.CodeDetailData1;
import com.dalrilor.icd10.range.RangeAdapter2;
import com.dalrilor.icd10.range.RangeDetailData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CodeOrRangeFragment extends Fragment {

	private ListView lvDetailCode4;
	private String webPath, codeChildId;
	private Activity context;
	/**
	 * True when the last parsed reply filled codeDetailData1 and false when it filled
	 * rangeDetailData; both the restore path and the click listener read the list this flag picks.
	 */
	private boolean code_array = false;
	/**
	 * mHandler sets rangeOrCodetype to "code" or "range" and it is passed on as the "rangeOrCode"
	 * argument of the next fragment; it stays null until a reply is parsed.
	 */
	private String rangeOrCodetype, rangeDetailID;
	private ArrayList<CodeDetailData1> codeDetailData1;
	private ArrayList<RangeDetailData> rangeDetailData;
	/**
	 * True means the next onCreateView fetches from the server; it is cleared when retained data
	 * exists in landscape or when the user leaves for a deeper fragment, so coming back from the
	 * back stack reuses the lists.
	 */
	private boolean bolCodeValue=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the lists and flags across configuration changes, which the landscape restore
		// below depends on.
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Configuration config = getResources().getConfiguration();
		// After rotation the retained data is shown again instead of being fetched
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if(rangeDetailData!=null || codeDetailData1!=null){
				bolCodeValue=false;
			}
		}
		// The cast requires the host to be a TabSelecterActivity; any other host throws
		// ClassCastException here.
		context = (TabSelecterActivity) getActivity(); 
		final View viewRangeDymc = inflater.inflate(R.layout.code_fragment_4, container,
				false);
		TextView tvHeaderDymc=viewRangeDymc.findViewById(R.id.tv_range_detail1_header);
		lvDetailCode4=viewRangeDymc.findViewById(R.id.lv_code_4);

		// Arguments must be set before display, otherwise bundle is null and the next line throws;
		// a missing or different "rangeOrCode" value falls to the child branch.
		Bundle bundle = this.getArguments();
		if("range".equals(bundle.getString("rangeOrCode")))		
		{
			webPath="range";
			rangeDetailID = bundle.getString( "rangeDetailID" );
			String rangeDetailTitle = bundle.getString( "rangeDetailTitle" );
			String rangeDetailDiscription = bundle.getString( "rangeDetailDiscription" );		
			tvHeaderDymc.setText(rangeDetailTitle+"\t\t"+rangeDetailDiscription);
		}
		else{
			webPath="child";
			codeChildId = bundle.getString( "codeChildId" );
			String codeTitle=bundle.getString( "codeTitle" );
			String codeDescription=bundle.getString( "codeDescription" );
			tvHeaderDymc.setText(codeTitle+"\t\t"+codeDescription);
		}
		
		
		// The reference comparison holds because webPath is only ever assigned the two literals
		// above, which share one interned instance.
		if (webPath == "range") {
			// The reply arrives later through mHandler, which sets the adapter, so until then the
			// list stays empty.
			if(bolCodeValue){
				CodeOrRangeICDService4 rangeDynmService = new CodeOrRangeICDService4(context, lvDetailCode4, DeviceInfo.getApikey(), 
						webPath, rangeDetailID, mHandler);
				rangeDynmService.execute("");
			}else{
				// Restoring needs the list chosen by code_array to be non-null; mHandler sets that
				// list together with the flag.
				if(code_array){
					lvDetailCode4.setAdapter( new CodeOrRangeAdapter4(context, codeDetailData1,mHandler1));
				}else{
					lvDetailCode4.setAdapter( new RangeAdapter2(context, rangeDetailData));	
				}
				 
			}
			
		} else { 
			if(bolCodeValue){
				CodeOrRangeICDService4 rangeDynmService = new CodeOrRangeICDService4(context, lvDetailCode4, DeviceInfo.getApikey(), 
						webPath, codeChildId, mHandler);
				rangeDynmService.execute("");
			}else{
				if(code_array){
					lvDetailCode4.setAdapter( new CodeOrRangeAdapter4(context, codeDetailData1,mHandler1));
				}else{
					lvDetailCode4.setAdapter( new RangeAdapter2(context, rangeDetailData));	
				}
			}
		}
		
		
	
		lvDetailCode4.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String codeChildId,codeTitle,codeDescription;
				// Cleared before navigating so that when the back stack returns here, the view is
				// rebuilt from the current lists rather than fetched again.
				bolCodeValue=false;
				if(code_array){
					// Only rows whose have_child value is non-empty open a deeper level, and that
					// value becomes the id the next fragment requests.
					if(!codeDetailData1.get(position).codeDetailHaveChild.equalsIgnoreCase("")){	
						codeChildId=codeDetailData1.get(position).codeDetailHaveChild;
						codeTitle=codeDetailData1.get(position).codeDetailTitle;
						codeDescription=codeDetailData1.get(position).codeDetailDescription;
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();   
						CodeFragment4 fragment=new CodeFragment4();
						Bundle bundle = new Bundle();
						bundle.putString( "rangeOrCode", rangeOrCodetype);
						bundle.putString( "codeChildId", codeChildId);
						bundle.putString( "codeTitle", codeTitle);
						bundle.putString( "codeDescription", codeDescription);
						fragment.setArguments(bundle);
						fragmentTransaction.addToBackStack("CodeOrRangeFragment");
						// add rather than replace keeps this fragment in the container underneath,
						// and the back stack entry removes the new one on back.
						fragmentTransaction.add(R.id.realtabcontent,fragment ,"CodeOrRangeFragment" );   
						fragmentTransaction.commit();
					}
				}else{
					// Range rows always open the next level, with the row's id passed as rangeID.
					String rangeId=rangeDetailData.get(position).rangeDetailId;
					String rangeTitle=rangeDetailData.get(position).rangeDetailTitle;
					String rangeDescription=rangeDetailData.get(position).rangeDetailDiscription;
					
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();   
					CodeFragment4 fragment=new CodeFragment4();
					Bundle bundle = new Bundle();
					bundle.putString( "rangeOrCode", rangeOrCodetype);
					bundle.putString( "rangeID", rangeId);
					bundle.putString( "rangeTitle", rangeTitle);
					bundle.putString( "rangeDiscription", rangeDescription);
					fragment.setArguments(bundle);
					fragmentTransaction.addToBackStack("CodeOrRangeFragment");
					fragmentTransaction.add(R.id.realtabcontent,fragment ,"CodeOrRangeFragment" );   
					fragmentTransaction.commit();	
				}
			}
		});
		return viewRangeDymc;
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Built without a Looper, so it runs on the thread that created the fragment, the main thread,
	 * which is why it may touch the ListView.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			String value = msg.getData().getString("message");
			System.out.println("-------In Fragment-----------"+value);

			// A reply whose text has no "range_array" anywhere is treated as having no records.
			if(value.contains("range_array")){
				try{
					JSONObject jsonRangeResult=new JSONObject(value);
					JSONArray rangeArray=jsonRangeResult.getJSONArray("range_array");
					// Both arrays must be present; if either is missing, getJSONArray throws, the
					// catch below takes it, and the list is left unchanged.
					JSONArray codeArray=jsonRangeResult.getJSONArray("code_array");
					
					int rangeArrayLength=rangeArray.length();
					int codeArrayLength=codeArray.length();
					
					System.out.println("--------uiojiojoio----------"+rangeArray.toString()+"------------------"+rangeArrayLength);
					System.out.println("--------jjlkjkk----------"+codeArray.toString()+"--------------------"+codeArrayLength);

					// A code array whose first element is the string "empty" selects the range
					// array: code_array ["empty"] with two ranges gives two range rows. An empty
					// code array gives opt(0) null, which leads to a code list with no rows.
					if(!("empty".equals(codeArray.opt(0)))) {
						
						rangeOrCodetype="code";
						code_array=true;
						// Only a parsed reply marks the data as loaded, so after a failed one the
						// next view asks again.
						codeDetailData1 = new ArrayList<CodeDetailData1>();
						CodeDetailData1 codeDetailDataObj;
						for(int i=0;i<codeArray.length();i++){
							codeDetailDataObj=new CodeDetailData1();
							JSONObject codeObj=codeArray.getJSONObject(i);
							System.out.println("---------------------------"+codeObj.toString());
							// The check runs on the object's whole JSON text, so badgename is read
							// whenever that word appears, and an empty string is used when it does
							// not.
							if(codeObj.toString().contains("badgename"))
								codeDetailDataObj.codeBadgename=codeObj.getString("badgename");
							else
								codeDetailDataObj.codeBadgename="";
							
							// These four keys are required; a row missing any of them throws and
							// ends the loop, leaving the earlier adapter in place.
							codeDetailDataObj.codeDetailHaveChild=codeObj.getString("have_child");
							codeDetailDataObj.codeDetailTitle=codeObj.getString("code_title");
							codeDetailDataObj.codeDetailDescription=codeObj.getString("description");
							codeDetailDataObj.codeUrl=codeObj.getString("url");
							codeDetailData1.add(codeDetailDataObj);
						}
						lvDetailCode4.setAdapter( new CodeOrRangeAdapter4(context, codeDetailData1,mHandler1));
					} else{//range_array=true
						
						rangeOrCodetype="range";
						code_array=false;
						rangeDetailData = new ArrayList<RangeDetailData>();

						RangeDetailData rangeDetailDataObj;
						for(int i=0;i<rangeArray.length();i++){
							rangeDetailDataObj=new RangeDetailData();
							JSONObject rangeObj=rangeArray.getJSONObject(i);
							rangeDetailDataObj.rangeDetailId=rangeObj.getString("id");
							rangeDetailDataObj.rangeDetailTitle=rangeObj.getString("range_title");
							rangeDetailDataObj.rangeDetailDiscription=rangeObj.getString("description");
							rangeDetailData.add(rangeDetailDataObj);
						}
						lvDetailCode4.setAdapter( new RangeAdapter2(context, rangeDetailData));
						}
				}
				
				catch(Exception b){
				}

			}else{
				Toast.makeText(context,
						"No Record Found", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};	
	/**
	 * Receives row data from CodeOrRangeAdapter4 and opens the conversion detail for it, passing
	 * type "1".
	 */
	final Handler mHandler1 = new Handler() {
		public void handleMessage(Message msg) {
			bolCodeValue=false;
			
			String titleID = msg.getData().getString("title");
			String url = msg.getData().getString("url");
			String tvDiscription = msg.getData().getString("description");
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();   
			ConversionDetailFragment fragment=new ConversionDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString( "tvId", titleID);
			bundle.putString( "url", url);
			bundle.putString( "type", "1");
			bundle.putString( "tvDiscription", tvDiscription);
			fragment.setArguments(bundle);
			fragmentTransaction.addToBackStack("RangeFragment2");
			// replace, unlike the row-click path, removes this fragment's view from the container;
			// the back stack entry brings it back, and onCreateView then restores from the lists
			// because bolCodeValue was cleared.
			fragmentTransaction.replace(R.id.realtabcontent,fragment ,"RangeFragment2" );  
			fragmentTransaction.commit();			

		}

	};	
}
