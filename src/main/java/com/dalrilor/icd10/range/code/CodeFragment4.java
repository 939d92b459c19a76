/*
 * Shows one level of a drill-down list, chosen by fragment arguments that carry either a range id
 * or a child code id, and loads its rows through CodeOrRangeICDService4, whose reply reaches
 * mHandler. mHandler parses the JSON into either code rows or range rows and records which kind in
 * code_array and rangeOrCodetype. The row-click listener and onCreateView both read that state to
 * choose the list and adapter. Tapping a row pushes a CodeFragment5 for the next level, while
 * messages to mHandler1 push a ConversionDetailFragment. Because the instance is retained, parsed
 * lists survive a configuration change and are reused instead of fetched again.
 */
package com.dalrilor.icd10.range.code;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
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
import com.dalrilor.icd10.TabSelecterActivity;
import com.dalrilor.icd10.common.DeviceInfo;
import com.dalrilor.icd10.range.CodeDetailData1;
import com.dalrilor.icd10.range.RangeAdapter2;
import com.dalrilor.icd10.range.RangeDetailData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CodeFragment4 extends Fragment{

	private ListView lvCodeRange5;
	private Activity context;
	/**
	 * True when the last parsed reply produced code rows, false for range rows; it selects the
	 * adapter, the list that row positions index into, and the click branch.
	 */
	private boolean code_array;
	/**
	 * webPath is only ever assigned the literal "range" or "child", which is what the ==
	 * comparisons below depend on; rangeOrCodetype is set by mHandler and forwarded to the next
	 * level as "rangeOrCode".
	 */
	private String webPath,codeChildId,rangeDetailID,rangeOrCodetype;
	private NetworkCheck netcheck;
	private ArrayList<CodeDetailData1> codeDetailData1;
	private ArrayList<RangeDetailData> rangeDetailData;
	/**
	 * Set to false each time this fragment opens another one.
	 */
	private  boolean bolCodeValue = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps fields such as the parsed lists alive across rotation, so onCreateView finds them
		// non-null and skips the network call.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Refreshed on every view creation because a retained instance outlives its activity; the
		// cast requires the host to be TabSelecterActivity.
		context = (TabSelecterActivity)getActivity();
		netcheck = new NetworkCheck(context);
		View viewRangeDymc = inflater.inflate(R.layout.code_fragment_5,null);
		
		TextView tvHeaderDymc = viewRangeDymc.findViewById(R.id.tv_code5_header);
		
		lvCodeRange5 =  viewRangeDymc.findViewById(R.id.lv_code5);
		
		// Arguments must have been set, or the next line throws; any rangeOrCode other than
		// "range", null included, takes the child path.
		Bundle bundle = this.getArguments();
		if ("range".equals(bundle.getString("rangeOrCode"))) {
			webPath = "range";
			rangeDetailID = bundle.getString("rangeID");
			String rangeDetailTitle = bundle.getString("rangeTitle");
			String rangeDetailDiscription = bundle.getString("rangeDiscription");
			// Header shows title and description separated by two tabs, for example
			// "A00-B99\t\tInfections".
			tvHeaderDymc.setText(rangeDetailTitle+ "\t\t"+rangeDetailDiscription);
			
		}else {
			webPath = "child";
			codeChildId = bundle.getString("codeChildId");
			String codeTitle = bundle.getString("codeTitle");
			String codeDiscription = bundle.getString("codeDescription");
			tvHeaderDymc.setText(codeTitle+ "\t\t"+codeDiscription);
		}
		
		// reuse data kept by the retained instance, otherwise load it from the service
		Configuration config = getResources().getConfiguration();
		// Landscape and portrait branches run the same steps.
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Range path sends rangeDetailID to the service; the child path below sends
			// codeChildId.
			if (webPath == "range") {
				// Either list being non-null means an earlier response was parsed; code_array
				// decides which list and adapter apply.
				if ((rangeDetailData != null || codeDetailData1 != null)) {
					if (code_array) {
						lvCodeRange5.setAdapter(new CodeOrRangeAdapter4(context, codeDetailData1,mHandler1));
					}else {
						lvCodeRange5.setAdapter(new RangeAdapter2(context, rangeDetailData));
					}
				}else {
					// Without a network only the NetworkCheck error is shown and the list stays
					// empty until the next onCreateView tries again.
					if (netcheck.isNetworkAvailable()) {
						// The service is given the list view and mHandler; its reply arrives as a
						// message that mHandler parses into the list.
						CodeOrRangeICDService4 rangeDynmService = new CodeOrRangeICDService4(context,lvCodeRange5,DeviceInfo.getApikey(), webPath, rangeDetailID, mHandler);
						rangeDynmService.execute("");

					}
					else{
						netcheck.showError().show();
					}
				}
			}else { // child
				if ((rangeDetailData != null || codeDetailData1 != null)) {
					if (code_array) {
						lvCodeRange5.setAdapter(new CodeOrRangeAdapter4(context, codeDetailData1,mHandler1));
					}else{
						lvCodeRange5.setAdapter(new RangeAdapter2(context, rangeDetailData));
					}
				}else{
					if (netcheck.isNetworkAvailable()) {
						CodeOrRangeICDService4 rangeDynmService = new CodeOrRangeICDService4(context,lvCodeRange5,DeviceInfo.getApikey(), webPath, codeChildId, mHandler);
						rangeDynmService.execute("");

					}
					else{
						netcheck.showError().show();
					}
				}
			}
		}
		else {
			if (webPath == "range") {
				if ((rangeDetailData != null || codeDetailData1 != null)) {
					if (code_array) {
						lvCodeRange5.setAdapter(new CodeOrRangeAdapter4(context, codeDetailData1,mHandler1));
					}else{
						lvCodeRange5.setAdapter(new RangeAdapter2(context, rangeDetailData));
					}
				}else {
					if (netcheck.isNetworkAvailable()) {
					CodeOrRangeICDService4 rangeDynmService = new CodeOrRangeICDService4(context,lvCodeRange5,DeviceInfo.getApikey(), webPath, rangeDetailID, mHandler);
					rangeDynmService.execute("");
					}
					else{
						netcheck.showError().show();
					}
				}
			}else { // child
				if ((rangeDetailData != null || codeDetailData1 != null)) {
					if (code_array) {
						lvCodeRange5.setAdapter(new CodeOrRangeAdapter4(context, codeDetailData1,mHandler1));
					}else{
						lvCodeRange5.setAdapter(new RangeAdapter2(context, rangeDetailData));
					}
				}else{
					if (netcheck.isNetworkAvailable()) {
					CodeOrRangeICDService4 rangeDynmService = new CodeOrRangeICDService4(context,lvCodeRange5,DeviceInfo.getApikey(), webPath, codeChildId, mHandler);
					rangeDynmService.execute("");
					}
					else{
						netcheck.showError().show();
					}
				}
			}
		}
		// The listener reads code_array and the lists at click time, so it follows whichever reply
		// was parsed last.
		lvCodeRange5.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				bolCodeValue = false;
				if (code_array == true) {
					// A code row whose have_child is empty is a leaf, and tapping it opens nothing
					// here.
					if(!(codeDetailData1.get(position).codeDetailHaveChild.equalsIgnoreCase(""))){
					String codeChildId = codeDetailData1.get(position).codeDetailHaveChild;
					String codeTitle = codeDetailData1.get(position).codeDetailTitle;
					String codeDescription = codeDetailData1.get(position).codeDetailDescription;
					
					FragmentManager fragmentManager2 = getFragmentManager();
					FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
					// The next level gets the same argument keys this fragment reads in
					// onCreateView.
					CodeFragment5 fragment2 = new CodeFragment5();
					Bundle bundle = new Bundle();
					bundle.putString("rangeOrCode", rangeOrCodetype);
					bundle.putString("codeChildId", codeChildId);
					bundle.putString("codeTitle", codeTitle);
					bundle.putString("codeDescription", codeDescription);
					fragment2.setArguments(bundle);
					// add rather than replace keeps this fragment underneath, and the back stack
					// entry lets Back return to it.
					fragmentTransaction2.addToBackStack("CodeFragment4");
					fragmentTransaction2.add(R.id.realtabcontent, fragment2,"CodeFragment4");
					fragmentTransaction2.commit();
					}
				}else {
					// Range rows always open a next level, passing the id under "rangeID".
					String rangeID3 = rangeDetailData.get(position).rangeDetailId;
					String rangeTitle3 = rangeDetailData.get(position).rangeDetailTitle;
					String rangeDiscription3 = rangeDetailData.get(position).rangeDetailDiscription;
					
					FragmentManager fragmentManager2 = getFragmentManager();
					FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
					CodeFragment5 fragment2 = new CodeFragment5();
					Bundle bundle = new Bundle();
					bundle.putString("rangeOrCode", rangeOrCodetype);
					bundle.putString("rangeID", rangeID3);
					bundle.putString("rangeTitle", rangeTitle3);
					bundle.putString("rangeDiscription", rangeDiscription3);
					fragment2.setArguments(bundle);
					fragmentTransaction2.addToBackStack("CodeFragment4");
					fragmentTransaction2.add(R.id.realtabcontent, fragment2,"CodeFragment4");
					fragmentTransaction2.commit();
				}

			}
		});
		return viewRangeDymc;
	}

	// service handler and update to a list
	final Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) { 
			// The raw reply text is under the "message" key; a missing value would throw on the
			// contains call below.
			String jsonString = msg.getData().getString("message");
			System.out.println("-------In Fragment-----------" + jsonString);
			// A reply without the text "range_array" shows the "No Record Found" toast and leaves
			// the list untouched.
			if (jsonString.contains("range_array")) {
			
				try {
					JSONObject jsonResult = new JSONObject(jsonString);
					JSONArray rangeArray = jsonResult.getJSONArray("range_array");
					// Both arrays are required; getJSONArray throws if either is absent, and the
					// catch below ends parsing.
					JSONArray codeArray = jsonResult.getJSONArray("code_array");
					int rangeArrayLength = rangeArray.length();
					int codeArrayLength = codeArray.length();

					System.out.println("--------uiojiojoio----------" + rangeArray.toString() + "------------------"
							+ rangeArrayLength);
					System.out.println("--------jjlkjkk----------" + codeArray.toString() + "--------------------"
							+ codeArrayLength);
					// The code list wins unless code_array is the marker ["empty"], which shows
					// the range list instead.
					if (!("empty".equals(codeArray.opt(0)))) {

						rangeOrCodetype = "code";
						code_array = true;
						// Only a parsed reply marks the data as loaded, so after a failed one the
						// next view asks again.
						codeDetailData1 = new ArrayList<CodeDetailData1>();

						for (int i = 0; i < codeArray.length(); i++) {

							CodeDetailData1 codeDetailDataObj = new CodeDetailData1();
							JSONObject codeObj = codeArray.getJSONObject(i);

							System.out.println("---------------------------" + codeObj.toString());
							// The badge is optional and detected by searching the object's text;
							// without it the field is set to "" so it is never null.
							if (codeObj.toString().contains("badgename")) {
								codeDetailDataObj.codeBadgename = codeObj.getString("badgename");
							}else {
								codeDetailDataObj.codeBadgename ="";
							}
							// have_child, code_title, description and url are required, and
							// getString throws if any is absent.
							codeDetailDataObj.codeDetailHaveChild = codeObj.getString("have_child");
							codeDetailDataObj.codeDetailTitle = codeObj.getString("code_title");
							codeDetailDataObj.codeDetailDescription = codeObj.getString("description");
							codeDetailDataObj.codeUrl = codeObj.getString("url");
							codeDetailData1.add(codeDetailDataObj);

						}
						// mHandler1 is handed to the adapter so it can send messages that open a
						// detail screen.
						lvCodeRange5.setAdapter(new CodeOrRangeAdapter4(context, codeDetailData1, mHandler1));
					}else {
						rangeOrCodetype = "range";
						code_array = false;

						rangeDetailData = new ArrayList<RangeDetailData>();
						for (int i = 0; i < rangeArray.length(); i++) {
							RangeDetailData rangeDetailDataObj = new RangeDetailData();
							JSONObject rangeObj = rangeArray.getJSONObject(i);
							
							// Each range object needs id, range_title and description.
							rangeDetailDataObj.rangeDetailId = rangeObj.getString("id");
							rangeDetailDataObj.rangeDetailTitle = rangeObj.getString("range_title");
							rangeDetailDataObj.rangeDetailDiscription = rangeObj.getString("description");
							rangeDetailData.add(rangeDetailDataObj);

						}
						
						lvCodeRange5.setAdapter(new RangeAdapter2(context, rangeDetailData));
					}
				} catch (Exception e) {

					
				}	
		} 
		else {
			
			Toast.makeText(context, "No Record Found", Toast.LENGTH_SHORT).show();
		}	
		}

	};

	class CodeData4 {
		String codeTitle5, codeDescription5, codeurl5,codeBadgename5,codeHaveChild;
	}
	
	/**
	 * Expects a message bundle with title, url and description, and stacks a
	 * ConversionDetailFragment on top, tagged "RangeFragment2", so Back returns here.
	 */
	final Handler mHandler1 = new Handler() {

		public void handleMessage(android.os.Message msg) { 
			bolCodeValue = false;
			String titleID = msg.getData().getString("title");
			String url = msg.getData().getString("url");
			String tvDiscription = msg.getData().getString("description");
			FragmentManager fragmentManager2 = getFragmentManager();
			FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
			ConversionDetailFragment fragment2 = new ConversionDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString("tvId", titleID);
			bundle.putString("url", url);
			// The type value is the constant "1" for every detail opened from this screen.
			bundle.putString("type", "1");
			bundle.putString("tvDiscription", tvDiscription);
			fragment2.setArguments(bundle);
			fragmentTransaction2.addToBackStack("RangeFragment2");
			fragmentTransaction2.add(R.id.realtabcontent, fragment2,"RangeFragment2");
			fragmentTransaction2.commit();
		
		}
	};
}
