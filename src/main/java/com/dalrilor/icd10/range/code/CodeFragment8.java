/*
 * Shows one level of child codes for the "codeChildId" argument and lets the user drill down or
 * open a code's detail. While codeArray8 is null, onCreateView starts CodeICDService7, whose reply
 * reaches mHandler. mHandler parses the reply's JSON array into CodeData8 rows and installs a
 * CodeAdapter8. Tapping a row that has a child replaces this fragment with a new CodeFragment8 for
 * that child. Adapter messages go to mHandler1, which replaces the view with
 * ConversionDetailFragment. The parsed list lives in a field kept across recreation, so it is
 * reused instead of fetched again.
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
import com.dalrilor.icd10.common.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodeFragment8 extends Fragment {

	private ArrayList<CodeData8> codeArray8;
	private Activity context;
	private ListView lvCodeRange7;
	/**
	 * Always "child"; this fragment only ever requests child codes.
	 */
	private String webPath = "child";
	private boolean bolCodeValue7 = true;

	public CodeFragment8() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps codeArray8 across configuration changes, so onCreateView
		// can rebuild the adapter without a new request.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View viewRangeDymc = inflater.inflate(R.layout.code_fragment_5, null);
		TextView tvHeaderDymc = viewRangeDymc.findViewById(R.id.tv_code5_header);
		lvCodeRange7 = viewRangeDymc.findViewById(R.id.lv_code5);

		Bundle bundle = getArguments();
		// Only the code keys are read here; any other keys in the arguments are not used.
		String codeChildId = bundle.getString("codeChildId");
		String codeTitle = bundle.getString("codeTitle");
		String codeDiscription = bundle.getString("codeDescription");
		tvHeaderDymc.setText(codeTitle + "\t\t" + codeDiscription);

		Configuration config = getResources().getConfiguration();
		// Both orientation branches do the same thing: fetch when no list is stored, otherwise
		// show the stored list.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			if (codeArray8 == null) {
					CodeICDService7 code7Service = new CodeICDService7(context,lvCodeRange7, DeviceInfo.getApikey(), webPath,codeChildId, mHandler);
					code7Service.execute("");
			} else {
				lvCodeRange7.setAdapter(new CodeAdapter8(context, codeArray8,mHandler1));
			}
		} else {
			if (codeArray8 == null) {
					CodeICDService7 code7Service = new CodeICDService7(context,lvCodeRange7, DeviceInfo.getApikey(), webPath,codeChildId, mHandler);
					code7Service.execute("");
			} else {
				lvCodeRange7.setAdapter(new CodeAdapter8(context, codeArray8,mHandler1));
			}
		}

		lvCodeRange7.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				bolCodeValue7 = false;
				// The tapped position indexes codeArray8, which backs the adapter. A non-empty
				// have_child value is the id passed to the next level.
				if (!codeArray8.get(position).codeHaveChild.equalsIgnoreCase("")) {

					// Next Code Id
					String haveChildID = codeArray8.get(position).codeHaveChild;

					String codeTitle = codeArray8.get(position).codeTitle7;
					String codeDescription = codeArray8.get(position).codeDescription7;

					// Open the child codes in a new instance of this fragment
					FragmentManager fragmentManager4 = getFragmentManager();
					FragmentTransaction fragmentTransaction4 = fragmentManager4.beginTransaction();
					CodeFragment8 fragment4 = new CodeFragment8();
					Bundle bundle = new Bundle();

					bundle.putString("codeChildId", haveChildID);
					bundle.putString("codeTitle", codeTitle);
					bundle.putString("codeDescription", codeDescription);
					fragment4.setArguments(bundle);
					fragmentTransaction4.addToBackStack("CodeFragment7");
					// replace() swaps this fragment out of realtabcontent. The back-stack entry
					// brings it back on Back, and its retained list is then shown again.
					fragmentTransaction4.replace(R.id.realtabcontent, fragment4,
							"CodeFragment7");
					fragmentTransaction4.commit();

				} else {
					// Rows with an empty have_child value are leaf codes, so tapping one only
					// reports that there is no child.
					Toast.makeText(context, "No child", Toast.LENGTH_SHORT).show();
				}
			}
		});

		return viewRangeDymc;
	}

	/** The handler for Custom Adapter **********************/
	final Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bolCodeValue7 = false;
			String titleID = msg.getData().getString("title");
			String url = msg.getData().getString("url");
			String tvDiscription = msg.getData().getString("description");

			FragmentManager fragmentManager2 = getFragmentManager();
			FragmentTransaction fragmentTransaction2 = fragmentManager2
					.beginTransaction();
			ConversionDetailFragment fragment2 = new ConversionDetailFragment();
			Bundle bundle1 = new Bundle();
			bundle1.putString("tvId", titleID);
			bundle1.putString("url", url);
			bundle1.putString("type", "1");
			bundle1.putString("tvDiscription", tvDiscription);

			fragment2.setArguments(bundle1);
			fragmentTransaction2.addToBackStack("RangeFragment2");
			fragmentTransaction2.replace(R.id.realtabcontent, fragment2,
					"RangeFragment2");
			fragmentTransaction2.commit();
			// Runs the committed transaction at once instead of leaving it queued for the main
			// thread.
			getActivity().getSupportFragmentManager().executePendingTransactions();
		}
	};

	/** The handler for Service **********************/
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The list is created before parsing, so after any reply, even one that fails to
			// parse, codeArray8 is non-null and later view creations reuse it instead of fetching.
			codeArray8 = new ArrayList<CodeData8>();
			String jsonString = msg.getData().getString("message");
			System.out.println("-------In Code 5 ----" + jsonString);

			try {
				// The reply must be a top-level JSON array of code objects; anything else throws
				// and lands in the catch below.
				JSONArray jArray = new JSONArray(jsonString);

				// An empty array shows "No Record Found" and leaves an empty list, which still
				// counts as loaded.
				if (jArray.length() > 0) {
					for (int i = 0; i < jArray.length(); i++) {

						CodeData8 codeObj8 = new CodeData8();
						JSONObject jCodeObj5 = jArray.getJSONObject(i);
						// The text match on the serialized object decides whether the badge is
						// read; without a match the badge is an empty string.
						if (jCodeObj5.toString().contains("badgename")) {
							codeObj8.codeBadgename7 = jCodeObj5.getString("badgename");
						} else {
							codeObj8.codeBadgename7 = "";
						}
						codeObj8.codeurl7 = jCodeObj5.getString("url");
						codeObj8.codeTitle7 = jCodeObj5.getString("code_title");
						codeObj8.codeDescription7 = jCodeObj5.getString("description");
						codeObj8.codeHaveChild = jCodeObj5.getString("have_child");

						codeArray8.add(codeObj8);
					}
					lvCodeRange7.setAdapter(new CodeAdapter8(context,codeArray8, mHandler1));

				} else {
					Toast.makeText(context, "No Record Found",
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	// Class to store values.
	class CodeData8 {
		String codeBadgename7;
		String codeTitle7;
		String codeDescription7;
		String codeHaveChild;
		String codeurl7;
	}
}
