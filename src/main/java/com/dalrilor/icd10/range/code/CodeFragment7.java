/*
 * Shows one level of ICD data, either codes or ranges, under a header built from the fragment's
 * arguments. The "rangeOrCode" argument picks the id and the service path. onCreateView starts
 * CodeOrRangeICDService4 only while no reply has been parsed. The service reports back through
 * mHandler, which parses the JSON reply into codeDetailData1 or rangeDetailData, sets code_array
 * and rangeOrCodetype, and installs the matching adapter. Row taps push a CodeFragment8 for the
 * chosen entry, and the code adapter posts to mHandler1, which opens ConversionDetailFragment. The
 * parsed lists live in fields kept across recreation, so a later onCreateView shows them without
 * another request.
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
import com.dalrilor.icd10.NetworkInfo.NetworkCheck;
import com.dalrilor.icd10.R;
import com.dalrilor.icd10.common.DeviceInfo;
import com.dalrilor.icd10.range.CodeDetailData1;
import com.dalrilor.icd10.range.RangeAdapter2;
import com.dalrilor.icd10.range.RangeDetailData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CodeFragment7 extends Fragment{

	 private ArrayList<CodeData7> codeArray7;
	 private Activity context;
	 private NetworkCheck netcheck;
	 private ListView lvCodeRange7;
	 
	 private ArrayList<RangeDetailData> rangeDetailData;
	 private ArrayList<CodeDetailData1> codeDetailData1;
	 /**
	  * True when the last parsed reply was shown as codes and false when it was shown as ranges;
	  * it picks both the adapter and which list the row-click handler reads.
	  */
	 private boolean code_array;
	
	 private String rangeDetailID;
	 /**
	  * Either "range" or "child"; it is passed to CodeOrRangeICDService4 as the path to request.
	  */
	 private String webPath="child";
	 private String codeChildId;
	 /**
	  * Stays null until mHandler parses a reply, then holds "code" or "range" and is forwarded to
	  * CodeFragment8 as "rangeOrCode".
	  */
	 private String rangeOrCodetype;
	
	 
	 private boolean bolCodeValue = true;
	 private boolean bolCodeValue5 = true;
		
	public CodeFragment7() {
	   
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeping the instance across configuration changes preserves the parsed lists and flags,
		// which is what lets onCreateView reuse them after a rotation.
		setRetainInstance(true);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The Activity is captured on each view creation because the network check, the service,
		// the adapters and the toasts all need it.
		context = getActivity();
		netcheck = new NetworkCheck(context);
		View viewRangeDymc = inflater.inflate(R.layout.code_fragment_5,null);
		TextView tvHeaderDymc = viewRangeDymc.findViewById(R.id.tv_code5_header);
		lvCodeRange7=viewRangeDymc.findViewById(R.id.lv_code5);
		
		Bundle bundle= getArguments();
		
		// The literal is compared against the argument, so a missing "rangeOrCode" is not an error
		// and falls through to the child path.
		if("range".equals(bundle.getString("rangeOrCode"))){
			webPath="range";
			rangeDetailID	 = bundle.getString("rangeID");
         	String rangeDetailTitle = bundle.getString("rangeTitle");
	     	String rangeDetailDiscription= bundle.getString("rangeDiscription");			
	     	// The header shows the title and description separated by two tabs, for example
	     	// "A00-B99\t\tSome description".
	     	tvHeaderDymc.setText(rangeDetailTitle+"\t\t"+rangeDetailDiscription);
		
	     	}else{
		      webPath = "child";
		      codeChildId	 = bundle.getString("codeChildId");
	          String codeTitle = bundle.getString("codeTitle");
	          String codeDiscription= bundle.getString("codeDescription");		
	          tvHeaderDymc.setText(codeTitle+"\t\t"+codeDiscription);
	     	}
		
		// Portrait and landscape run the same steps: fetch when nothing is parsed yet, otherwise
		// rebuild the adapter from the stored list.
		Configuration config  = getResources().getConfiguration();
   	    if(config.orientation==Configuration.ORIENTATION_LANDSCAPE){
   	    	if(webPath=="range"){
   	    		// Fetch only while no reply has been parsed. mHandler assigns the list it
   	    		// parses, so after that this branch reuses stored data and code_array picks
   	    		// which list to show.
   	    		if (rangeDetailData == null && codeDetailData1 == null) {
   					if (netcheck.isNetworkAvailable()) {
   						// The handler is passed in so the reply reaches mHandler on the main
   						// thread, where the list can be updated.
   						CodeOrRangeICDService4 rangeDynmService = new CodeOrRangeICDService4(context, lvCodeRange7, DeviceInfo.getApikey(), webPath, rangeDetailID, mHandler );
   						rangeDynmService.execute("");
   					} else
   							netcheck.showError().show();
   					}else {	
   						if (code_array == true) {
   								lvCodeRange7.setAdapter(new CodeOrRangeAdapter4(context, codeDetailData1,mHandler1));
   								} else {
   									lvCodeRange7.setAdapter(new RangeAdapter2(context,rangeDetailData));
   									}
   					}
   				}else if(webPath=="child"){
   					if (rangeDetailData == null && codeDetailData1 == null) {
   						if (netcheck.isNetworkAvailable()) {
   							CodeOrRangeICDService4 rangeDynmService = new CodeOrRangeICDService4(context, lvCodeRange7,DeviceInfo.getApikey(), webPath, codeChildId, mHandler );
   							rangeDynmService.execute("");
   						} else
   								netcheck.showError().show();
   						}else {	
	   						if (code_array == true) {
	   								lvCodeRange7.setAdapter(new CodeOrRangeAdapter4(context, codeDetailData1, mHandler1));
	   							    } else {
	   							    	lvCodeRange7.setAdapter(new RangeAdapter2(context,rangeDetailData));
	   							    	}
   					}
				}
   			}else{
   				if(webPath=="range"){
	    			if (rangeDetailData == null && codeDetailData1 == null) {
	    				if (netcheck.isNetworkAvailable()) {
	    					CodeOrRangeICDService4 rangeDynmService = new CodeOrRangeICDService4(context,lvCodeRange7, DeviceInfo.getApikey(), webPath, rangeDetailID, mHandler);
	    					rangeDynmService.execute("");
	    					} else
	    						netcheck.showError().show();
    					} else {
	    						if (code_array == true) {
	    						lvCodeRange7.setAdapter(new CodeOrRangeAdapter4(context, codeDetailData1,mHandler1));
	     						} else {
	    							lvCodeRange7.setAdapter(new RangeAdapter2(context,rangeDetailData));
	     						}
    					}
    			} else if (webPath == "child") {
    				if (rangeDetailData == null && codeDetailData1 == null) {
    					if (netcheck.isNetworkAvailable()) {
    						CodeOrRangeICDService4 rangeDynmService = new CodeOrRangeICDService4(context, lvCodeRange7,DeviceInfo.getApikey(), webPath, codeChildId, mHandler );
    						rangeDynmService.execute("");
    					} else
    						netcheck.showError().show();
    					} else {
	    						if (code_array == true) {
	    						lvCodeRange7.setAdapter(new CodeOrRangeAdapter4(context, codeDetailData1, mHandler1));
	    						} else {
	    							lvCodeRange7.setAdapter(new RangeAdapter2(context,rangeDetailData));
	    						}
    					}
    			}			
   			}
   		
   			// The listener reads whichever list code_array selects, so the row position must index
   			// the list that backs the current adapter.
   			lvCodeRange7.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View view,int position, long id) {
						bolCodeValue = false;
					   if (code_array == true){
						 
						 // A code row opens a deeper level only when have_child is non-empty; that
						 // value becomes the child id, and a row with an empty value does nothing
						 // when tapped.
						 if(!codeDetailData1.get(position).codeDetailHaveChild.equalsIgnoreCase("")){

						   // Code value
						     String codeChildId =codeDetailData1.get(position).codeDetailHaveChild;
						      String codeTitle =codeDetailData1.get(position).codeDetailTitle;				     
						      String codeDescription = codeDetailData1.get(position).codeDetailDescription;
						 // Open the child codes
						     FragmentManager fragmentManager4 = getFragmentManager();
							 FragmentTransaction fragmentTransaction4 = fragmentManager4.beginTransaction();
							 CodeFragment8 fragment4=new CodeFragment8();
							 Bundle bundle =new Bundle();
							 bundle.putString("rangeOrCode", rangeOrCodetype);
						     bundle.putString("codeChildId",codeChildId);
						     bundle.putString("codeTitle", codeTitle);
						     bundle.putString("codeDescription", codeDescription);
						     fragment4.setArguments(bundle);
							 // add() stacks CodeFragment8 over this fragment in realtabcontent,
							 // and the back-stack entry lets Back pop it and show this list again.
							 fragmentTransaction4.addToBackStack("CodeFragment7");
							 fragmentTransaction4.add(R.id.realtabcontent, fragment4,"CodeFragment7");
							 fragmentTransaction4.commit();
							  }
						} else {
							 // Range value
							  String rangeID =rangeDetailData.get(position).rangeDetailId;
						      String rangeTitle =rangeDetailData.get(position).rangeDetailTitle;				     
						      String rangeDiscription = rangeDetailData.get(position).rangeDetailDiscription;
						 // Open the selected range
							  FragmentManager fragmentManager4 = getFragmentManager();
							  FragmentTransaction fragmentTransaction4 = fragmentManager4.beginTransaction();
							  CodeFragment8 fragment4=new CodeFragment8();
							  Bundle bundle =new Bundle();
							  bundle.putString("rangeOrCode", rangeOrCodetype);
						      bundle.putString("rangeID",rangeID);
						      bundle.putString("rangeTitle", rangeTitle);
						      bundle.putString("rangeDiscription", rangeDiscription);
						      fragment4.setArguments(bundle);
							  fragmentTransaction4.addToBackStack("CodeFragment7");
							  fragmentTransaction4.add(R.id.realtabcontent, fragment4,"CodeFragment7");
							  fragmentTransaction4.commit();
						 }
					}
			});	
	  return viewRangeDymc;
	}
	
	/***********The handler for Custom Adapter**********************/
		final Handler mHandler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				bolCodeValue = false;
				String titleID = msg.getData().getString("title");
				String url = msg.getData().getString("url");
				String tvDiscription = msg.getData().getString("description");
				
				/**********Detail Page for the selected code*************************/
				FragmentManager fragmentManager2 = getFragmentManager();
				FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
				ConversionDetailFragment fragment2 = new ConversionDetailFragment();
    			Bundle bundle1= new Bundle();
    			bundle1.putString("tvId", titleID);
				bundle1.putString("url", url);
				// The type is always "1" for codes opened from this list.
				bundle1.putString("type", "1");
	     		bundle1.putString("tvDiscription",tvDiscription);
	     		
    			fragment2.setArguments(bundle1);				 
    			// The detail page is added over this list and recorded on the back stack, so Back
    			// returns to the list.
    			fragmentTransaction2.addToBackStack("RangeFragment2");
				fragmentTransaction2.add(R.id.realtabcontent, fragment2,"RangeFragment2");
    			fragmentTransaction2.commit();
			}
		};
		
		/***********The handler for Range API**********************/
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String jsonString = msg.getData().getString("message");
				System.out.println("-------In Fragment-----------" + jsonString);

				// This is a substring test on the raw text; a reply without it skips parsing and
				// only shows the "No Record Found" toast.
				if (jsonString.contains("range_array")) {
					try {
						JSONObject jsonResult = new JSONObject(jsonString);
						JSONArray rangeArray = jsonResult.getJSONArray("range_array");
						// getJSONArray throws if either array is missing. The empty catch below
						// then swallows the error and leaves the lists as they were.
						JSONArray codeArray = jsonResult.getJSONArray("code_array");
						int rangeArrayLength = rangeArray.length();
						int codeArrayLength = codeArray.length();

						System.out.println("--------uiojiojoio----------"+ rangeArray.toString()+ "------------------"+ rangeArrayLength);
						System.out.println("--------jjlkjkk----------"+ codeArray.toString()+ "--------------------"+ codeArrayLength);
						// The code list wins over the range list. Ranges are shown only when
						// code_array is the marker ["empty"]. rangeOrCodetype records
						// which kind was shown and is passed on as "rangeOrCode".
						if (!"empty".equals(codeArray.opt(0))) {
							  rangeOrCodetype ="code";
							   code_array=true;
							   // Only a parsed reply marks the data as loaded, so after a failed one
							   // the next view asks again.
							   codeDetailData1 = new ArrayList<CodeDetailData1>();
	                     for (int i = 0; i < codeArray.length(); i++){
	                         
	                          CodeDetailData1 codeDetailDataObj = new CodeDetailData1();
							  JSONObject codeObj = codeArray.getJSONObject(i);
							  System.out.println("---------------------------"+ codeObj.toString());
							  
							  // The check matches "badgename" anywhere in the object's JSON text;
							  // when it is absent the badge is stored as an empty string, so the
							  // adapter never sees null.
							  if (codeObj.toString().contains("badgename")) {
								  codeDetailDataObj.codeBadgename = codeObj.getString("badgename");
							   } else {
								      codeDetailDataObj.codeBadgename = ""; }
							 
							  // Unlike badgename, these four keys are read with getString, so a
							  // code object missing any of them aborts the whole parse in the
							  // catch below.
							  codeDetailDataObj.codeDetailHaveChild = codeObj.getString("have_child");
							  codeDetailDataObj.codeDetailTitle = codeObj.getString("code_title");
							  codeDetailDataObj.codeDetailDescription = codeObj.getString("description");
							  codeDetailDataObj.codeUrl = codeObj.getString("url");
			
							  codeDetailData1.add(codeDetailDataObj);
					  }
						// The adapter gets mHandler1 so it can ask this fragment to open a code's
						// detail page.
						lvCodeRange7.setAdapter(new CodeOrRangeAdapter4(context, codeDetailData1,mHandler1));
				 }else{
					 rangeOrCodetype ="range";
					 code_array=false;
				     rangeDetailData = new ArrayList<RangeDetailData>();
					 for (int i = 0; i < rangeArray.length(); i++){
							 RangeDetailData rangeDetailDataObj = new RangeDetailData();
							 JSONObject rangeObj = rangeArray.getJSONObject(i);
							 // The range id is kept so a tapped row can pass it on as "rangeID".
							 rangeDetailDataObj.rangeDetailId = rangeObj.getString("id");
							 rangeDetailDataObj.rangeDetailTitle = rangeObj.getString("range_title");
							 rangeDetailDataObj.rangeDetailDiscription = rangeObj.getString("description");
					
							rangeDetailData.add(rangeDetailDataObj);
					        } 
					 	    lvCodeRange7.setAdapter(new RangeAdapter2(context,rangeDetailData));
				     }
				   } catch (Exception e) {
    				}
				} else {
						Toast.makeText(context,"No Record Found", Toast.LENGTH_SHORT).show();
				         }
			}
		};
	
 // Class to store values.
 class CodeData7{
		String codeBadgename7;
		String codeTitle7; 
		String codeDescription7;
		String codeHaveChild;
		String codeurl7;
	}
}
