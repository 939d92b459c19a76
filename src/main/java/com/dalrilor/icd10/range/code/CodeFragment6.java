/*
 * Shows one level of a range or code hierarchy as a list. onCreateView reads the parent from its
 * arguments and sets the header. It then either asks CodeOrRangeICDService4 for the children or,
 * when a list is already held, attaches it again. The service is handed mHandler, which parses the
 * JSON reply into code rows or range rows, sets code_array and rangeOrCodetype, and installs the
 * matching adapter. Tapping a row uses those fields to add a CodeFragment7 for the next level,
 * while mHandler1, handed to CodeOrRangeAdapter4, adds a ConversionDetailFragment.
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

public class CodeFragment6 extends Fragment {

	/**
	 * Reassigned from getActivity() in every onCreateView, so the handlers and adapters use the
	 * current activity after the view is rebuilt.
	 */
	private Activity context;
	private NetworkCheck netcheck;
	private String rangeDetailID;
	private String codeChildId;
	/**
	 * Null until mHandler parses a reply, then "code" or "range"; it is forwarded to the next
	 * fragment as its rangeOrCode argument.
	 */
	private String rangeOrCodetype;

	private ListView lvCodeRange6;
	/**
	 * Either "range" or "child", chosen from the arguments; the request passes it together with
	 * the matching id.
	 */
	private String webPath;

	/**
	 * Together with codeDetailData1 this marks the data as loaded: onCreateView sends a request
	 * only while both are null.
	 */
	private ArrayList<RangeDetailData> rangeDetailData;
	private ArrayList<CodeDetailData1> codeDetailData1;
	/**
	 * True when the last parsed reply was shown as code rows; it selects which list the adapters
	 * and the click listener index.
	 */
	private boolean code_array;
	private ArrayList<CodeData6> codeArray6;
	
	private boolean bolCodeValue = true;
	private boolean bolCodeValue5 = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retention keeps the parsed lists and flags across configuration changes, which lets
		// onCreateView skip the request and reuse them.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();
		netcheck = new NetworkCheck(context);
		View viewRangeDymc = inflater.inflate(R.layout.code_fragment_5, null);

		TextView tvHeaderDymc = viewRangeDymc
				.findViewById(R.id.tv_code5_header);

		lvCodeRange6 = viewRangeDymc.findViewById(R.id.lv_code5);

		Bundle bundle = getArguments();
		// Any value other than "range", including a missing one, takes the child path and reads
		// codeChildId instead of rangeID.
		if ("range".equals(bundle.getString("rangeOrCode"))) {

			webPath = "range";
			rangeDetailID = bundle.getString("rangeID");
			String rangeDetailTitle = bundle.getString("rangeTitle");
			String rangeDetailDiscription = bundle.getString("rangeDiscription");
			tvHeaderDymc.setText(rangeDetailTitle + "\t\t" + rangeDetailDiscription);
		} else {
			
			webPath = "child";
			codeChildId = bundle.getString("codeChildId");
			String codeTitle = bundle.getString("codeTitle");
			String codeDiscription = bundle.getString("codeDescription");
			tvHeaderDymc.setText(codeTitle + "\t\t" + codeDiscription);
		}
		
		// Load from the service on first display, otherwise reuse the retained data
		Configuration config1 = getResources().getConfiguration(); 
		// Both orientation branches below run the same steps; only webPath decides whether
		// rangeDetailID or codeChildId goes to the service.
		if(config1.orientation == Configuration.ORIENTATION_LANDSCAPE){
		
			if (webPath == "range") {
				// Both lists are null until a response is parsed, because mHandler sets the
				// list it parses. After that the retained data is shown instead of calling the
				// service.
				if (rangeDetailData == null && codeDetailData1 == null) {

					// Without a connection nothing is requested, and the list stays empty until
					// the view is created again.
					if (netcheck.isNetworkAvailable()) {
						CodeOrRangeICDService4 rangeDynmService = new CodeOrRangeICDService4(
								context, lvCodeRange6, DeviceInfo.getApikey(), webPath,rangeDetailID,
								mHandler);
						rangeDynmService.execute("");
					} else {
						netcheck.showError().show();
					}
				} else {
					// Attaches the held rows again with the adapter that matches the last parsed
					// reply, so a rotation needs no new request.
					if (code_array) {
						lvCodeRange6.setAdapter(new CodeOrRangeAdapter4(context, codeDetailData1, mHandler1));
					} else {
						lvCodeRange6.setAdapter(new RangeAdapter2(context, rangeDetailData));
					}
				}
			} 
			else {
		
				if (rangeDetailData == null && codeDetailData1 == null) {
		
					if (netcheck.isNetworkAvailable()) {
						CodeOrRangeICDService4 rangeDynmService = new CodeOrRangeICDService4(
								context, lvCodeRange6, DeviceInfo.getApikey(), webPath,
								codeChildId, mHandler);
						rangeDynmService.execute("");
					} else {
						netcheck.showError().show();
					}
				} else {
					if (code_array) {
						lvCodeRange6.setAdapter(new CodeOrRangeAdapter4(context, codeDetailData1, mHandler1));
					} else {
						lvCodeRange6.setAdapter(new RangeAdapter2(context, rangeDetailData));
					}
				}
			}
		}
		else{
			if (webPath == "range") {
				if (rangeDetailData == null && codeDetailData1 == null) {

					if (netcheck.isNetworkAvailable()) {
						CodeOrRangeICDService4 rangeDynmService = new CodeOrRangeICDService4(
								context, lvCodeRange6, DeviceInfo.getApikey(), webPath,
								rangeDetailID, mHandler);
						rangeDynmService.execute("");
					} else {
						netcheck.showError().show();
					}
				} else {
					if (code_array) {
						lvCodeRange6.setAdapter(new CodeOrRangeAdapter4(context, codeDetailData1, mHandler1));
					} else {
						lvCodeRange6.setAdapter(new RangeAdapter2(context, rangeDetailData));
					}
				}
			} 
			else {
		
				if (rangeDetailData == null && codeDetailData1 == null) {
		
					if (netcheck.isNetworkAvailable()) {
						CodeOrRangeICDService4 rangeDynmService = new CodeOrRangeICDService4(
								context, lvCodeRange6, DeviceInfo.getApikey(), webPath,
								codeChildId, mHandler);
						rangeDynmService.execute("");
					} else {
						netcheck.showError().show();
					}
				} else {
					if (code_array) {
						lvCodeRange6.setAdapter(new CodeOrRangeAdapter4(context, codeDetailData1, mHandler1));
					} else {
						lvCodeRange6.setAdapter(new RangeAdapter2(context, rangeDetailData));
					}
				}
			}
		}

		// The listener indexes the list chosen by code_array, so positions line up only with the
		// adapter installed for that same list.
		lvCodeRange6.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				bolCodeValue = false;
				bolCodeValue5 = false;
				
				// This toast appears on every tap, before the row type is checked; code rows with
				// children show a second one.
				Toast.makeText(context, "Have child", Toast.LENGTH_SHORT).show();
				
				if (code_array) {
					// A code row leads deeper only when have_child is non-empty, and that value
					// becomes the child id for the next request; rows with an empty value show
					// only the toast.
					if (!codeDetailData1.get(position).codeDetailHaveChild.equalsIgnoreCase("")) {
						Toast.makeText(context, "Have child", Toast.LENGTH_SHORT).show();
						String codeChildId = codeDetailData1.get(position).codeDetailHaveChild;
						String codeTitle = codeDetailData1.get(position).codeDetailTitle;
						String codeDescription = codeDetailData1.get(position).codeDetailDescription;
						
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						// CodeFragment7 gets the same argument keys this fragment reads in
						// onCreateView, with rangeOrCode taken from the last parsed reply.
						CodeFragment7 fragment = new CodeFragment7();
						Bundle bundle = new Bundle();
						bundle.putString("rangeOrCode", rangeOrCodetype);
						bundle.putString("codeChildId", codeChildId);
						bundle.putString("codeTitle", codeTitle);
						bundle.putString("codeDescription", codeDescription);
						fragment.setArguments(bundle);
						fragmentTransaction.addToBackStack("CodeFragment6");
						// add rather than replace keeps this fragment's view beneath the new one,
						// and the back stack entry lets Back remove the new one again.
						fragmentTransaction.add(R.id.realtabcontent,fragment, "CodeFragment6");
						fragmentTransaction.commit();
					}
				} else {
					
					// Range rows always lead deeper; their id becomes the rangeID of the next
					// level.
					String rangeID = rangeDetailData.get(position).rangeDetailId;
					String rangeTitle = rangeDetailData.get(position).rangeDetailTitle;
					String rangeDiscription = rangeDetailData.get(position).rangeDetailDiscription;
					
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					CodeFragment7 fragment = new CodeFragment7();
					Bundle bundle = new Bundle();
					bundle.putString("rangeOrCode", rangeOrCodetype);
					bundle.putString("rangeID", rangeID);
					bundle.putString("rangeTitle", rangeTitle);
					bundle.putString("rangeDiscription", rangeDiscription);
					fragment.setArguments(bundle);
					fragmentTransaction.addToBackStack("CodeFragment6");
					fragmentTransaction.add(R.id.realtabcontent,fragment, "CodeFragment6");
					fragmentTransaction.commit();
					
				}
			}
		});

		return viewRangeDymc;
	}
	
	// Parses the service response into code rows or range rows
	final Handler mHandler = new Handler() {
		// Handler() binds to the looper of the thread that builds the fragment, so with the usual
		// main-thread creation this runs where setAdapter is allowed.
		@Override
		public void handleMessage(Message msg) {

			// The reply text is read from the "message" entry of the message data.
			String jsonString = msg.getData().getString("message");

			System.out.println("-------In Fragment-----------" + jsonString);
			

			// A plain substring test: reply text without "range_array" anywhere is reported as no
			// records, and anything containing it is parsed as JSON.
			if (jsonString.contains("range_array")) {
				try {
					JSONObject jsonResult = new JSONObject(jsonString);
					JSONArray rangeArray = jsonResult.getJSONArray("range_array");
					// Both arrays must be present; a missing one throws a JSONException into the
					// catch below, which ends parsing without a message.
					JSONArray codeArray = jsonResult.getJSONArray("code_array");
					int rangeArrayLength = rangeArray.length();
					int codeArrayLength = codeArray.length();

					System.out.println("--------uiojiojoio----------"+ rangeArray.toString() + "------------------"+ rangeArrayLength);
					System.out.println("--------jjlkjkk----------"+ codeArray.toString() + "--------------------"+ codeArrayLength);

					// Code rows win unless code_array is the marker ["empty"]. Otherwise range
					// rows are listed.
					if (!"empty".equals(codeArray.opt(0))) {

						// An empty code_array also lands here, because opt(0) returns null and
						// null is not "empty". For example,
						// {"range_array":[{...}],"code_array":[]} yields zero code rows, and the
						// range rows are ignored.
						rangeOrCodetype = "code";
						code_array = true;
						// Only a parsed reply marks the data as loaded, so after a failed one the
						// next view asks again.
						codeDetailData1 = new ArrayList<CodeDetailData1>();
						
						for (int i = 0; i < codeArray.length(); i++) {
							CodeDetailData1 codeDetailDataObj = new CodeDetailData1();
							
							JSONObject codeObj = codeArray.getJSONObject(i);
							System.out.println("---------------------------"+ codeObj.toString());
							// The badge is read only when the object's text contains "badgename",
							// otherwise it is set to an empty string; have_child, code_title,
							// description and url are required and throw when absent.
							if(codeObj.toString().contains("badgename")){
								codeDetailDataObj.codeBadgename = codeObj.getString("badgename");
							}
							else{
								codeDetailDataObj.codeBadgename ="";
							}
							codeDetailDataObj.codeDetailHaveChild = codeObj.getString("have_child");
							codeDetailDataObj.codeDetailTitle = codeObj.getString("code_title");
							codeDetailDataObj.codeDetailDescription = codeObj.getString("description");
							
							codeDetailDataObj.codeUrl = codeObj.getString("url");
							codeDetailData1.add(codeDetailDataObj);
						}
						// The adapter is handed mHandler1, whose handler below opens a
						// ConversionDetailFragment.
						lvCodeRange6.setAdapter(new CodeOrRangeAdapter4(context,codeDetailData1,mHandler1));
					} else {

						rangeOrCodetype = "range";
						code_array = false;

						rangeDetailData = new ArrayList<RangeDetailData>();
						
						for (int i = 0; i < rangeArray.length(); i++) {
							RangeDetailData rangeDetailDataObj = new RangeDetailData();
							JSONObject rangeObj = rangeArray.getJSONObject(i);
							// Each range object must supply id, range_title and description, all
							// read as strings.
							rangeDetailDataObj.rangeDetailId = rangeObj.getString("id");
							rangeDetailDataObj.rangeDetailTitle = rangeObj.getString("range_title");
							rangeDetailDataObj.rangeDetailDiscription = rangeObj.getString("description");
							rangeDetailData.add(rangeDetailDataObj);
						}
						lvCodeRange6.setAdapter(new RangeAdapter2(context,rangeDetailData));
					}
				} catch (Exception e) {
				}
			} else {
				// The lists keep their earlier values here, so if nothing was loaded yet, the next
				// onCreateView requests again.
				Toast.makeText(context,"No Record Found", Toast.LENGTH_SHORT).show();
			}
		}
	};

	class CodeData6 {

		String codeBadgename5;
		String codeTitle5;
		String codeDescription5;
		String codeurl5;
		String codeHaveChild;
	}
	
	/**
	 * Opens the detail for one code: it reads title, url and description from the message data and
	 * adds a ConversionDetailFragment over this fragment.
	 */
	final Handler mHandler1 = new Handler(){
		
		@Override
		public void handleMessage(Message msg){
			
			bolCodeValue =false;
			
			String titleID = msg.getData().getString("title");
			String url =   msg.getData().getString("url");	
			String  tvDiscription =  msg.getData().getString("description");	
			
			FragmentManager fragmentManager2 = getFragmentManager();
	  		  FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
	  		  ConversionDetailFragment fragment2 = new ConversionDetailFragment ();
	  		  Bundle bundle = new Bundle();
	  		  bundle.putString("tvId", titleID);
	  		  bundle.putString("url", url);
	  		  bundle.putString("type", "1");
	  		  bundle.putString("tvDiscription", tvDiscription);
	  		  fragment2.setArguments(bundle);
	  		  // Uses its own back stack name and tag, distinct from the "CodeFragment6" entries
	  		  // pushed by row taps.
	  		  fragmentTransaction2.addToBackStack("RangeFragment2");
	  		  fragmentTransaction2.add(R.id.realtabcontent, fragment2,"RangeFragment2" );
	  		  fragmentTransaction2.commit();
	  		  
	  		   // Runs the commit at once rather than on a later main-loop pass, so the detail
	  		   // fragment is attached before this handler returns.
	  		   getActivity().getSupportFragmentManager().executePendingTransactions();
		}
	};
	
	
}
