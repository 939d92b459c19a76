/*
 * Shows one level of a code or range drill-down inside a tab. It reads its arguments to pick a
 * range id or a child code id and sets a header, and on its first view it starts
 * CodeOrRangeICDService4 with mHandler as the callback. mHandler parses the JSON reply into either
 * code rows or range rows and sets the list adapter. Tapping a row pushes CodeFragment6 for the
 * next level. Code rows report picks through mHandler1, which opens ConversionDetailFragment.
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
import com.dalrilor.icd10.TabSelecterActivity;
import com.dalrilor.icd10.common.DeviceInfo;
import com.dalrilor.icd10.range.CodeDetailData1;
import com.dalrilor.icd10.range.RangeAdapter2;
import com.dalrilor.icd10.range.RangeDetailData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CodeFragment5 extends Fragment {
	private Activity context;
	private NetworkCheck netcheck;
	private ArrayList<RangeDetailData> rangeDetailData;
	private ListView lvCodeRange5;
	private ArrayList<CodeDetailData1> codeDetailData1;
	/**
	 * True after the last parsed reply held codes. It picks both the adapter and which list the
	 * click handler indexes into.
	 */
	private boolean code_array;
	private String codeChildId;
	/**
	 * Set only by mHandler, to "code" or "range", and handed to the next fragment under
	 * "rangeOrCode". It is null if a row is tapped before any reply was parsed.
	 */
	private String rangeOrCodetype;
	private String rangeDetailID;
	/**
	 * Either "range" or "child". It is passed to the service and decides whether rangeDetailID or
	 * codeChildId is sent with it.
	 */
	private String webPath;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and so its parsed lists and flags, across activity recreation such
		// as rotation. The null checks in onCreateView depend on that.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		context = (TabSelecterActivity) getActivity();
		netcheck = new NetworkCheck(context);
		View viewRangeDymc = inflater.inflate(R.layout.code_fragment_5,
				null);
		TextView tvHeaderDymc = viewRangeDymc
				.findViewById(R.id.tv_code5_header);
		lvCodeRange5 = viewRangeDymc.findViewById(R.id.lv_code5);
		Bundle bundle = getArguments();
		// getArguments() must be non-null. Any other value, including a missing key, takes the
		// child branch, so {"rangeOrCode": "code"} sets webPath to "child".
		if ("range".equals(bundle.getString("rangeOrCode"))) {
			webPath = "range";
			rangeDetailID = bundle.getString("rangeID");
			String rangeDetailTitle = bundle.getString("rangeTitle");
			String rangeDetailDiscription = bundle.getString("rangeDiscription");
			tvHeaderDymc.setText(rangeDetailTitle + "\t\t"
					+ rangeDetailDiscription);
		} else {
			webPath = "child";
			codeChildId = bundle.getString("codeChildId");
			String codeTitle = bundle.getString("codeTitle");
			String codeDescription = bundle.getString("codeDescription");
			tvHeaderDymc.setText(codeTitle + "\t\t"
					+ codeDescription);
		}
		final CodeOrRangeICDService4 rangeDynmService;
		Configuration config = getResources().getConfiguration();
		// The landscape and portrait branches run identical steps, so orientation does not change
		// what is loaded or shown.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Using == compares references, so this holds only because webPath was assigned this
			// same literal above; a string built at runtime with the same text would not match.
			if (webPath == "range") {
				// Both lists are null until a response is parsed, because mHandler assigns
				// the list it parses. A second pass reuses the retained data instead of
				// calling the service.
				if ((rangeDetailData == null) && (codeDetailData1 == null)) {
					// check for network connectivity
					if (netcheck.isNetworkAvailable()) {
						// The list stays empty until mHandler receives the reply, since the
						// service is given that handler.
						rangeDynmService = new CodeOrRangeICDService4(context,
								lvCodeRange5, DeviceInfo.getApikey(), webPath, rangeDetailID,
								mHandler);
						rangeDynmService.execute("");
					} else
						netcheck.showError().show();
				} else if (code_array) {
					// Reuses the retained codes. The adapter gets mHandler1 so that picks made
					// inside a row reach the detail handler.
					lvCodeRange5.setAdapter(new CodeOrRangeAdapter4(context,
							codeDetailData1, mHandler1));
				} else {
					lvCodeRange5.setAdapter(new RangeAdapter2(context,
							rangeDetailData));
				}
			} else {
				if ((rangeDetailData == null) && (codeDetailData1 == null)) {
					// check for network connectivity
					if (netcheck.isNetworkAvailable()) {
						// Same request as the range branch, but it sends codeChildId instead of
						// rangeDetailID.
						rangeDynmService = new CodeOrRangeICDService4(context,
								lvCodeRange5, DeviceInfo.getApikey(), webPath, codeChildId,
								mHandler);
						rangeDynmService.execute("");
					} else
						netcheck.showError().show();
				} else if (code_array) {
					lvCodeRange5.setAdapter(new CodeOrRangeAdapter4(context,
							codeDetailData1, mHandler1));
				} else {
					lvCodeRange5.setAdapter(new RangeAdapter2(context,
							rangeDetailData));
				}
			}
		}

		else {
			if (webPath == "range") {
				if ((rangeDetailData == null) && (codeDetailData1 == null)) {
					// check for network connectivity
					if (netcheck.isNetworkAvailable()) {
						rangeDynmService = new CodeOrRangeICDService4(context,
								lvCodeRange5, DeviceInfo.getApikey(), webPath, rangeDetailID,
								mHandler);
						rangeDynmService.execute("");
					} else
						netcheck.showError().show();
				} else if (code_array) {
					lvCodeRange5.setAdapter(new CodeOrRangeAdapter4(context,
							codeDetailData1, mHandler1));
				} else {
					lvCodeRange5.setAdapter(new RangeAdapter2(context,
							rangeDetailData));
				}
			} else {
				if ((rangeDetailData == null) && (codeDetailData1 == null)) {
					// check for network connectivity
					if (netcheck.isNetworkAvailable()) {
						rangeDynmService = new CodeOrRangeICDService4(context,
								lvCodeRange5, DeviceInfo.getApikey(), webPath, codeChildId,
								mHandler);
						rangeDynmService.execute("");
					} else
						netcheck.showError().show();
				} else if (code_array) {
					lvCodeRange5.setAdapter(new CodeOrRangeAdapter4(context,
							codeDetailData1, mHandler1));
				} else {
					lvCodeRange5.setAdapter(new RangeAdapter2(context,
							rangeDetailData));
				}
			}
		}
		// The position indexes whichever list code_array says is on screen, which matches the
		// adapter set with that same flag.
		lvCodeRange5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				bolCodeValue = false;
				if (code_array) {
					// Codes whose have_child is empty are leaf rows, and tapping them does nothing
					// here. Any non-empty value is passed on as the next level's codeChildId.
					if (!codeDetailData1.get(position).codeDetailHaveChild
							.equalsIgnoreCase("")) {
						String codeChildId = codeDetailData1.get(position).codeDetailHaveChild;
						String codeTitle = codeDetailData1.get(position).codeDetailTitle;
						String codeDescription = codeDetailData1.get(position).codeDetailDescription;
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager
								.beginTransaction();
						CodeFragment6 fragment = new CodeFragment6();
						Bundle bundle = new Bundle();
						bundle.putString("rangeOrCode", rangeOrCodetype);
						bundle.putString("codeChildId", codeChildId);
						bundle.putString("codeTitle", codeTitle);
						bundle.putString("codeDescription", codeDescription);
						fragment.setArguments(bundle);
						// add, not replace, keeps this fragment under the new one, and Back pops
						// the new one off to show this list again.
						fragmentTransaction.addToBackStack("CodeFragment5");
						fragmentTransaction.add(R.id.realtabcontent, fragment,
								"CodeFragment5");
						fragmentTransaction.commit();
					}
				} else {
					// Range rows always open a further level, keyed by the range id.
					String rangeID3 = rangeDetailData.get(position).rangeDetailId;
					String rangeTitle3 = rangeDetailData.get(position).rangeDetailTitle;
					String rangeDiscription3 = rangeDetailData.get(position).rangeDetailDiscription;
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					CodeFragment6 fragment = new CodeFragment6();
					Bundle bundle = new Bundle();
					bundle.putString("rangeOrCode", rangeOrCodetype);
					bundle.putString("rangeID", rangeID3);
					bundle.putString("rangeTitle", rangeTitle3);
					bundle.putString("rangeDiscription", rangeDiscription3);
					fragment.setArguments(bundle);
					fragmentTransaction.addToBackStack("CodeFragment5");
					fragmentTransaction.add(R.id.realtabcontent, fragment,
							"CodeFragment5");
					fragmentTransaction.commit();
				}
			}
		});
		return viewRangeDymc;
	}

	// Fills the list from the service's JSON response, with codes if any, else ranges.
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Expects a "message" string in the message data.
			String result = msg.getData().getString("message");
			System.out.println("-------In Fragment-----------" + result);
			// A quick text check before parsing. Any reply whose text lacks "range_array" only
			// shows the toast and leaves the list as it was.
			if (result.contains("range_array")) {

				try {
					JSONObject obj = new JSONObject(result);
					JSONArray range_array = obj.getJSONArray("range_array");
					// Both arrays must be present. If either is missing, getJSONArray throws, the
					// catch swallows it, and no adapter is set.
					JSONArray code_array = obj.getJSONArray("code_array");
					int range_array_length = range_array.length();
					int code_array_length = code_array.length();
					System.out.println("--------uiojiojoio----------"
							+ range_array.toString()
							+ "------------------" + range_array_length);
					System.out.println("--------jjlkjkk----------"
							+ code_array.toString() + "--------------------"
							+ code_array_length);
					// Codes win unless code_array is the marker ["empty"]. Ranges are shown only
					// in that case.
					if (!"empty".equals(code_array.opt(0))) {
						rangeOrCodetype = "code";
						CodeFragment5.this.code_array = true;
						// Only a parsed reply marks the data as loaded, so after a failed one the
						// next view asks again.
						codeDetailData1 = new ArrayList<CodeDetailData1>();
						for (int i = 0; i < code_array.length(); i++) {
							CodeDetailData1 codeDetailDataObj = new CodeDetailData1();
							JSONObject code_array_obj = code_array
									.getJSONObject(i);
							System.out.println("---------------------------"
									+ code_array_obj.toString());
							// badgename is optional and is detected by searching the object's JSON
							// text, falling back to "". The other four keys are required.
							if (code_array_obj.toString().contains("badgename")) {
								codeDetailDataObj.codeBadgename = code_array_obj
										.getString("badgename");
							} else {
								codeDetailDataObj.codeBadgename = "";
							}
							// have_child drives drilling in the click handler: "" means no child
							// level.
							codeDetailDataObj.codeDetailHaveChild = code_array_obj
									.getString("have_child");
							codeDetailDataObj.codeDetailTitle = code_array_obj
									.getString("code_title");
							codeDetailDataObj.codeDetailDescription = code_array_obj
									.getString("description");
							codeDetailDataObj.codeUrl = code_array_obj
									.getString("url");
							codeDetailData1.add(codeDetailDataObj);
						}
						// Set only after every entry has parsed, so the list is never shown half
						// built.
						lvCodeRange5.setAdapter(new CodeOrRangeAdapter4(
								context, codeDetailData1, mHandler1));
					} else {
						rangeOrCodetype = "range";
						CodeFragment5.this.code_array = false;
						rangeDetailData = new ArrayList<RangeDetailData>();
						// Each range entry needs id, range_title and description. id becomes
						// rangeID for the next level.
						for (int i = 0; i < range_array.length(); i++) {
							RangeDetailData rangeDetailDataObj = new RangeDetailData();
							JSONObject range_array_obj = range_array
									.getJSONObject(i);
							rangeDetailDataObj.rangeDetailId = range_array_obj
									.getString("id");
							rangeDetailDataObj.rangeDetailTitle = range_array_obj
									.getString("range_title");
							rangeDetailDataObj.rangeDetailDiscription = range_array_obj
									.getString("description");
							rangeDetailData.add(rangeDetailDataObj);
						}
						lvCodeRange5.setAdapter(new RangeAdapter2(context,
								rangeDetailData));
					}
				} catch (Exception e) {
				}
			} else {
				// Shown whenever the reply text lacks "range_array".
				Toast.makeText(context, "No Record Found", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	class CodeData5 {
		String codeBadgename5;
		String codeTitle5;
		String codeDescription5;
		String codeHaveChild;
		String codeurl5;
	}

	private boolean bolCodeValue = true;

	// Opens the conversion detail for a code picked in the adapter.
	final Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bolCodeValue = false;
			// The adapter supplies title, url and description in the message data. These are
			// forwarded under the keys ConversionDetailFragment is given here.
			String titleID = msg.getData().getString("title");
			String url = msg.getData().getString("url");
			String tvDiscription = msg.getData().getString("description");
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			ConversionDetailFragment fragment = new ConversionDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString("tvId", titleID);
			bundle.putString("url", url);
			bundle.putString("type", "1");
			bundle.putString("tvDiscription", tvDiscription);
			fragment.setArguments(bundle);
			// Its back-stack name differs from the "CodeFragment5" name used for row clicks, so
			// popping by either name finds only its own entries.
			fragmentTransaction.addToBackStack("RangeFragment2");
			fragmentTransaction.add(R.id.realtabcontent, fragment,
					"RangeFragment2");
			fragmentTransaction.commit();
		}
	};

}
