/*
 * Runs an ICD code search screen: performSearch checks the typed term and whether the user may
 * search, saves it to the local history and starts a SearchICDService, and mHandler reads the
 * reply. That reply is routed three ways: an access alert, a direct detail page for a single url,
 * or a nested JSON "value" tree. The tree is flattened into dataArrayList, with each row's depth
 * in nodeLevels, and shown in a tree list through SimpleStandardAdapter. Selecting a row posts to
 * myHandler, which opens ConversionDetailFragment in the realtabcontent container. Because the
 * instance is retained, parsed rows survive a rotation and onCreateView rebuilds the adapter from
 * them.
 */
package com.dalrilor.icd10.search;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrilor.icd10.ConversionDetailFragment;
import com.dalrilor.icd10.DatabaseHandler;
import com.dalrilor.icd10.NetworkInfo.NetworkCheck;
import com.dalrilor.icd10.R;
import com.dalrilor.icd10.common.DeviceInfo;
import com.dalrilor.icd10.common.SearchName;
import com.dalrilor.icd10.login.AlarmReciever;
import com.dalrilor.icd10.login.LoginActivity;
import com.dalrilor.icd10.treeview.InMemoryTreeStateManager;
import com.dalrilor.icd10.treeview.TreeBuilder;
import com.dalrilor.icd10.treeview.TreeStateManager;
import com.dalrilor.icd10.treeview.TreeViewList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

	/**
	 * Passed as the level count to every SimpleStandardAdapter built here; parsed depths only go
	 * from 0 to 6.
	 */
	private static final int LEVEL_NUMBER = 12;
	/**
	 * Static, so it is shared by every instance in the process; once the 24-hour alarm is
	 * scheduled it stays false until something sets it back, so the alarm is set at most once
	 * meanwhile.
	 */
	public static boolean bolAlarm=true;
	/**
	 * Set outside this class before the fragment is shown; when true, onCreateView reads
	 * "SearchItem" from the arguments, runs the search at once and then clears the flag.
	 */
	public static boolean bolSearchHistory=false;
	private NetworkCheck netcheck;
	private String webPath = "search";
	private EditText etBox;
	private Button btnSearch;
	private Context context;
	private TreeViewList treeView;
	private TextView tvSearchHeader;
	private ArrayList<ParentValues> parentArrayList;
	private ArrayList<ChildValues> childArraylistLevel1;
	private ArrayList<ChildValues> childArraylistLevel2;
	private ArrayList<ChildValues> childArraylistLevel3;
	private ArrayList<ChildValues> childArraylistLevel4;
	private ArrayList<ChildValues> childArraylistLevel5;
	private ArrayList<ChildValues> childArraylistLevel6;
	/**
	 * Flat, depth-first list of every parsed node; row i is tree node id i, and the retained list
	 * is reused by onCreateView after the view is recreated.
	 */
	private ArrayList<ChildValues> dataArrayList;
	private int count = 0;
	private boolean bolCodeVal = true;
	private String searchItem;
	// variables/utility methods to handle user search session
	private SharedPreferences countPref, loginPref;
	private Bundle savedInstanceState;
	private DatabaseHandler db;
	// TreeView code
	private static final String TAG = SearchFragment.class.getSimpleName();
	private static final int[] DEMO_NODES = { 0, // root
			1, // 1st level
			1, // 1st level
			1, // 1st level
			1, // 1st level
			1, // 1st level
	};

	private enum TreeType implements Serializable {
		SIMPLE,
		FANCY
	}

	private TreeType treeType;
	private boolean collapsible;
	/**
	 * Depth of the dataArrayList row at the same index, fed to TreeBuilder in that order.
	 */
	private ArrayList<Integer> nodeLevels;
	/**
	 * Static, so it is reachable without the instance; each parse or view rebuild replaces it.
	 */
	public static SimpleStandardAdapter simpleAdapter;
	private FancyColouredVariousSizesAdapter fancyAdapter;
	/**
	 * The same set object is handed to each adapter built here, so it carries over from one
	 * adapter to the next.
	 */
	private final Set<Long> selected = new HashSet<Long>();
	/**
	 * Holds the tree built from nodeLevels; it is created lazily in onCreateView and replaced on
	 * each successful parse.
	 */
	private TreeStateManager<Long> manager = null;
	/**
	 * Type and collapse flag to apply on the next adapter setup, while treeType and collapsible
	 * hold what was last applied.
	 */
	TreeType newTreeType = null;
	boolean newCollapsible;
	private String  userId;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps dataArrayList, manager and the tree flags across a
		// rotation, which the rebuild further down in onCreateView depends on.
		setRetainInstance(true);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		context = getActivity();
		netcheck = new NetworkCheck(getActivity());
		db = new DatabaseHandler(getActivity());
		countPref = getActivity().getApplicationContext().getSharedPreferences(
				"count_val", Context.MODE_PRIVATE);
		loginPref = getActivity().getApplicationContext().getSharedPreferences(
				"Login_credential", Context.MODE_PRIVATE);
		// "Login_credential" holds user_id; performSearch treats an empty value or "-1" as a
		// guest.
		userId = loginPref.getString("user_id", "");
		DeviceInfo.setUserId(userId);
		View convertView = inflater.inflate(R.layout.main_demo, container, false);
		treeView = convertView.findViewById(R.id.mainTreeView);
		btnSearch = convertView.findViewById(R.id.btn_search);
		etBox = convertView.findViewById(R.id.et_search_box);
		
		/*If bolSearchHistory is true then it will come from under side search history
		  if false then it means user click on search top bar then it will hold empty search field*/
		if(bolSearchHistory){
			// performSearch runs here, so context, loginPref, netcheck and etBox must already be
			// set above. If getArguments() returns null, the exception is caught, searchItem
			// becomes empty and bolSearchHistory stays true.
			try{
				searchItem = getArguments().getString("SearchItem");
				etBox.setText(searchItem);
				performSearch();
				bolSearchHistory=false;
			}catch(Exception e){
				searchItem="";
			}
		}
		// Lets the keyboard's search key run the same path as the button; other editor actions
		// return false, so default handling still applies.
		etBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					handled = true;
				}
				return handled;
			}
		});

		/**
		 * To Prevent Orientation Lost
		 */
		
		Configuration config = getResources().getConfiguration();
		// Both orientation branches do the same work. If an earlier search left rows in
		// dataArrayList, a new adapter is built on the retained manager and the last tree type and
		// collapse flag are reapplied, so results reappear on the new view. With no earlier
		// search, nothing is attached.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (dataArrayList != null) {
				if (this.manager == null) {
					this.manager = new InMemoryTreeStateManager<Long>();
				}

				this.newTreeType = treeType;
				// treeType stays null until setTreeAdapter has run once, so SIMPLE is the
				// fallback.
				if (this.newTreeType == null) {
					this.newTreeType = TreeType.SIMPLE;
				}
				this.newCollapsible = collapsible;
				simpleAdapter = new SimpleStandardAdapter(getActivity(),
						selected, this.manager, LEVEL_NUMBER, dataArrayList,
						myHandler);
				setTreeAdapter(newTreeType);
				setCollapsible(this.newCollapsible);

				registerForContextMenu(treeView);
			}
		} else {
			if (dataArrayList != null) {
				if (this.manager == null) {
					this.manager = new InMemoryTreeStateManager<Long>();
				}

				this.newTreeType = treeType;
				if (this.newTreeType == null) {
					this.newTreeType = TreeType.SIMPLE;
				}
				this.newCollapsible = collapsible;
				simpleAdapter = new SimpleStandardAdapter(getActivity(),
						selected, this.manager, LEVEL_NUMBER, dataArrayList,
						myHandler);
				setTreeAdapter(newTreeType);
				setCollapsible(this.newCollapsible);

				registerForContextMenu(treeView);
			}
		}

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performSearch();
			}
		});
		return convertView;
	}

	/**
	 * Search Term Validate
	 */
	protected void performSearch() {
		// Whitespace-only input counts as empty: it only shows the alert, and nothing is counted
		// or sent.
		if(etBox.getText().toString().trim().equalsIgnoreCase(""))
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					context);
			alertDialogBuilder.setTitle("Search Alert");
			alertDialogBuilder
					.setIcon(R.drawable.alert)
					.setMessage("Please Enter Search Term")
					.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int id) {
							dialog.cancel();
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}else{
		// A user_id that is empty or "-1" marks a guest; any other value skips the quota below.
		if (!(loginPref.getString("user_id", "").equalsIgnoreCase("")||loginPref.getString("user_id", "").equalsIgnoreCase("-1"))) { // registered users
			if (netcheck.isNetworkAvailable()) {
				// History is written only after the network check passes, just before the request
				// is sent.
				saveKeyWord();
				// The trimmed term, the API key, webPath and userId go to the service; mHandler,
				// passed here, reads its reply from the "message" entry.
				SearchICDService conversionService = new SearchICDService(
						context, etBox.getText().toString().trim(), DeviceInfo
								.getApikey().trim(), webPath, mHandler,userId);
				conversionService.execute("");
			} else {
				// Show Dialog
				netcheck.showError().show();
			}
		} else { // guest users
			// Guest quota: while the stored count is below 3 it is raised and committed before the
			// network check, so an offline attempt still uses one. Starting from 0, the first
			// three searches store 1, 2 and 3; the fourth sees 3 and gets the 24-hour dialog.
			int count = countPref.getInt("count", 0);
			if (count < 3) {
				count++;
				SharedPreferences.Editor editor = countPref.edit();
				editor.putInt("count", count);
				// commit writes synchronously, so the new count is stored before the request
				// starts.
				editor.commit();
				if (netcheck.isNetworkAvailable()) {
					saveKeyWord();
					SearchICDService conversionService = new SearchICDService(
							context, etBox.getText().toString().trim(), DeviceInfo
									.getApikey().trim(), webPath, mHandler,userId);
					conversionService.execute("");
				} else {
					// Show Dialog
					netcheck.showError().show();
				}
			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);
				alertDialogBuilder.setTitle("Alert");
				alertDialogBuilder
						.setIcon(R.drawable.alert)
						.setMessage("You can search after 24 Hrs")
						.setCancelable(false)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								// The alarm time is now in milliseconds plus
								// AlarmManager.INTERVAL_DAY (86,400,000), one day ahead. Request
								// code 1 with FLAG_UPDATE_CURRENT reuses a single PendingIntent,
								// so setting it again replaces the alarm rather than adding one.
								if(bolAlarm){
									Long time = new GregorianCalendar()
											.getTimeInMillis()+AlarmManager.INTERVAL_DAY;
									Intent intentAlarm = new Intent(getActivity(),
											AlarmReciever.class);
									AlarmManager alarmManager = (AlarmManager) getActivity()
											.getSystemService(Context.ALARM_SERVICE);
									alarmManager.set(AlarmManager.RTC_WAKEUP,
											time, PendingIntent.getBroadcast(getActivity(), 1,
													intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
									Toast.makeText(getActivity(), "Search Code After 24 Hrs", Toast.LENGTH_LONG).show();
									bolAlarm=false;
								}
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								dialog.cancel();
							}
						});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}
		}
	}

	/**
	 * Receives the search reply as a JSON string under "message". It chooses a path by plain
	 * substring tests on the raw text, not by parsed keys: "no_access" anywhere; otherwise "url"
	 * without "isOpen"; otherwise the tree result. Its fields hold the JSON array of each level
	 * being walked and the ids of root rows.
	 */
	final Handler mHandler = new Handler() {

		private ArrayList<Integer> idAtLevelZeros;
		private HashMap<String, ArrayList<ChildValues>> listDataChild1;
		private HashMap<String, ArrayList<ChildValues>> listDataChild2;
		private HashMap<String, ArrayList<ChildValues>> listDataChild3;
		private JSONArray childLevel1;
		private JSONArray childLevel2;
		private JSONArray childLevel3;
		private JSONArray childLevel4;
		private JSONArray childLevel5;
		private JSONArray childLevel6;
		int counter = 0;

		@Override
		public void handleMessage(Message msg) {

			String jsonString = msg.getData().getString("message");
			System.out.println("-------Search-----------" + jsonString);
			if (jsonString.contains("no_access")) {
				// The "response" text is shown, and OK opens LoginActivity; a body that contains
				// "no_access" but is not valid JSON only prints the stack trace.
				try {
					JSONObject jsonObj = new JSONObject(jsonString);
					String messageAlert = jsonObj.getString("response");

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							context);
					// set title
					alertDialogBuilder.setTitle("Alert");
					// set dialog message
					alertDialogBuilder
							.setIcon(R.drawable.alert)
							.setMessage(messageAlert)
							.setCancelable(false)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											Intent intent = new Intent(
													getActivity(), LoginActivity.class);
											startActivity(intent);
											dialog.cancel();
										}
									});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (jsonString.contains("url") && !jsonString.contains("isOpen")) {
				// A reply that names a url but has no isOpen flag is a direct hit. The url fills
				// tvId, url and tvDiscription, and the detail fragment replaces the tab content
				// with a back-stack entry, so Back returns to the search.
				try {
					JSONObject jsonObj = new JSONObject(jsonString);
					String url = jsonObj.getString("url");

					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					ConversionDetailFragment fragment = new ConversionDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putString("tvId", url);
					bundle.putString("url", url);
					bundle.putString("type", "1");
					bundle.putString("tvDiscription", url);
					fragment.setArguments(bundle);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.replace(R.id.realtabcontent, fragment,
							"SearchFragment");
					fragmentTransaction.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Every list is replaced before parsing, so rows never mix with an earlier
					// search. If parsing then throws, the adapter on screen still holds the
					// earlier list while these fields hold only the partial new data.
					nodeLevels = new ArrayList<Integer>();
					idAtLevelZeros = new ArrayList<Integer>();
					listDataChild1 = new HashMap<String, ArrayList<ChildValues>>();
					listDataChild2 = new HashMap<String, ArrayList<ChildValues>>();
					listDataChild3 = new HashMap<String, ArrayList<ChildValues>>();
					dataArrayList = new ArrayList<ChildValues>();
					parentArrayList = new ArrayList<ParentValues>();
					childArraylistLevel1 = new ArrayList<ChildValues>();
					childArraylistLevel2 = new ArrayList<ChildValues>();
					childArraylistLevel3 = new ArrayList<ChildValues>();
					childArraylistLevel4 = new ArrayList<ChildValues>();
					childArraylistLevel5 = new ArrayList<ChildValues>();
					childArraylistLevel6 = new ArrayList<ChildValues>();

					JSONObject jsonObj = new JSONObject(jsonString);
					// The root must carry isOpen, key and url even though none of them is used
					// later. A missing one throws JSONException, which the catch at the end
					// prints, and the tree is not rebuilt.
					Boolean isOpen = jsonObj.getBoolean("isOpen");
					jsonObj.getString("key");
					String url=jsonObj.getString("url");
					
					// Each node needs key, url and value, while isOpen defaults to false and
					// badgename to "" when absent. Example: value [{key A, value [{key A1, value
					// []}]}, {key B, value []}] yields dataArrayList [A, A1, B] and nodeLevels [0,
					// 1, 0].
					JSONArray rootValueArray = jsonObj.getJSONArray("value");
					if (rootValueArray.length() > 0) {
							
						// Each entry is appended to dataArrayList and its depth to nodeLevels in
						// the same step, depth-first, so index i in both lists describes one node.
						// Tree node id i later points at dataArrayList row i, so any new level or
						// reordering must keep the two appends paired.
						for (int i = 0; i < rootValueArray.length(); i++) {
							ChildValues pValue = new ChildValues();
							JSONObject jparentObj = rootValueArray
									.getJSONObject(i);
							if (jparentObj.has("isOpen")) {
								Boolean parentisOpen = jparentObj
										.getBoolean("isOpen");
								pValue.isOpenChild = parentisOpen;
							} else {
								pValue.isOpenChild = false;
							}
							if (jparentObj.has("badgename")) {
								String parentbadgname = jparentObj
										.getString("badgename");
								pValue.badgename = parentbadgname;
							} else {
								pValue.badgename = "";
							}

							String parentKey = jparentObj.getString("key");
							pValue.childKey = parentKey;

							String parentUrl = jparentObj.getString("url");
							pValue.childUrl = parentUrl;

							// The child array is read before the row is appended, so a node
							// without "value" throws before it is added, not after.
							childLevel1 = jparentObj.getJSONArray("value");
								
							dataArrayList.add(pValue);

							nodeLevels.add(0);

							if (childLevel1.length() > 0) {

								for (int j = 0; j < childLevel1.length(); j++) {
									ChildValues cValueLevel1 = new ChildValues();
									JSONObject jchildObj = childLevel1
											.getJSONObject(j);

									if (jchildObj.has("isOpen")) {
										Boolean isOpenlevel1 = jchildObj
												.getBoolean("isOpen");
										cValueLevel1.isOpenChild = isOpenlevel1;
									} else {
										cValueLevel1.isOpenChild = false;
									}
									if (jchildObj.has("badgename")) {
										String badgnamelevel1 = jchildObj
												.getString("badgename");
										cValueLevel1.badgename = badgnamelevel1;
									} else {
										cValueLevel1.badgename = "";
									}

									String childLevelKey1 = jchildObj
											.getString("key");
									cValueLevel1.childKey = childLevelKey1;

									String childUrl1 = jchildObj
											.getString("url");
									cValueLevel1.childUrl = childUrl1;

									childLevel2 = jchildObj.getJSONArray("value");
				
									dataArrayList.add(cValueLevel1);

									nodeLevels.add(1);

									if (childLevel2.length() > 0) {

										ArrayList<ChildValues> childs2List = new ArrayList<ChildValues>();
										for (int k = 0; k < childLevel2
												.length(); k++) {
											ChildValues cValue2 = new ChildValues();
											JSONObject jchildObj2 = childLevel2
													.getJSONObject(k);

											if (jchildObj2.has("isOpen")) {
												Boolean isOpenlevel2 = jchildObj2.getBoolean("isOpen");
												cValue2.isOpenChild = isOpenlevel2;
											} else {
												cValue2.isOpenChild = false;
											}
											if (jchildObj2.has("badgename")) {
												String badgnamelevel2 = jchildObj2.getString("badgename");
												cValue2.badgename = badgnamelevel2;
											} else {
												cValue2.badgename = "";
											}

											String childLevel2Key = jchildObj2.getString("key");
											cValue2.childKey = childLevel2Key;

											String childUrl2 = jchildObj2.getString("url");
											cValue2.childUrl = childUrl2;

											childLevel3 = jchildObj2.getJSONArray("value");

											childs2List.add(cValue2);

											dataArrayList.add(cValue2);

											nodeLevels.add(2);
	
											if (childLevel3.length() > 0) {
												ArrayList<ChildValues> childs3List = new ArrayList<ChildValues>();

												for (int l = 0; l < childLevel3
														.length(); l++) {
													ChildValues cValue3 = new ChildValues();
													JSONObject jchildObj3 = childLevel3
															.getJSONObject(l);

													if (jchildObj3.has("isOpen")) {
														Boolean isOpenlevel3 = jchildObj3
																.getBoolean("isOpen");
														cValue3.isOpenChild = isOpenlevel3;
													} else {
														cValue3.isOpenChild = false;
													}
													if (jchildObj3.has("badgename")) {
														String badgnamelevel3 = jchildObj3
																.getString("badgename");
														cValue3.badgename = badgnamelevel3;
													} else {
														cValue3.badgename = "";
													}

													String childLevel3Key = jchildObj3
															.getString("key");
													cValue3.childKey = childLevel3Key;

													String childLevel3Url = jchildObj3
															.getString("url");
													cValue3.childUrl = childLevel3Url;

													childLevel4 = jchildObj3
															.getJSONArray("value");
			
													childArraylistLevel3.add(cValue3);

													dataArrayList.add(cValue3);

													nodeLevels.add(3);

													if (childLevel4.length() > 0) {
														for (int m = 0; m < childLevel4
																.length(); m++) {
															ChildValues cValue4 = new ChildValues();
															JSONObject jchildObj4 = childLevel4
																	.getJSONObject(m);

															if (jchildObj4.has("isOpen")) {
																Boolean isOpenlevel4 = jchildObj4.getBoolean("isOpen");
																cValue4.isOpenChild = isOpenlevel4;
															} else {
																cValue4.isOpenChild = false;
															}
															if (jchildObj4.has("badgename")) {
																String badgnamelevel4 = jchildObj4.getString("badgename");
																cValue4.badgename = badgnamelevel4;
															} else {
																cValue4.badgename = "";
															}

															String childLevel4Key = jchildObj4.getString("key");
															cValue4.childKey = childLevel4Key;

															String childLevel4Url = jchildObj4.getString("url");
															cValue4.childUrl = childLevel4Url;

															childLevel5 = jchildObj4.getJSONArray("value");

															dataArrayList.add(cValue4);

															nodeLevels.add(4);

															if (childLevel5.length() > 0) {
																for (int n = 0; n < childLevel5.length(); n++) {
																	ChildValues cValue5 = new ChildValues();
																	JSONObject jchildObj5 = childLevel5
																			.getJSONObject(n);

																	if (jchildObj5.has("isOpen")) {
																		Boolean isOpenlevel5 = jchildObj5
																				.getBoolean("isOpen");
																		cValue5.isOpenChild = isOpenlevel5;
																	} else {
																		cValue5.isOpenChild = false;
																	}
																	if (jchildObj5.has("badgename")) {
																		String badgnamelevel5 = jchildObj5.getString("badgename");
																		cValue5.badgename = badgnamelevel5;
																	} else {
																		cValue5.badgename = "";
																	}

																	String childLevel5Key = jchildObj5.getString("key");
																	cValue5.childKey = childLevel5Key;

																	String childLevel5Url = jchildObj5.getString("url");
																	cValue5.childUrl = childLevel5Url;

																	childLevel6 = jchildObj5.getJSONArray("value");
			
																	dataArrayList.add(cValue5);

																	nodeLevels.add(5);

																	if (childLevel6.length() > 0) {

																		for (int o = 0; o < childLevel6.length(); o++) {

																			ChildValues cValue6 = new ChildValues();
																			JSONObject jchildObj6 = childLevel6.getJSONObject(o);

																			if (jchildObj6.has("isOpen")) {
																				Boolean isOpenlevel6 = jchildObj6.getBoolean("isOpen");
																				cValue6.isOpenChild = isOpenlevel6;
																			}else {
																				cValue6.isOpenChild = false;
																			}
																			if (jchildObj6.has("badgename")) {
																				String badgnamelevel6 = jchildObj6.getString("badgename");
																				cValue6.badgename = badgnamelevel6;
																			} else {
																				cValue6.badgename = "";
																			}

																			String childLevel6Key = jchildObj6.getString("key");
																			cValue6.childKey = childLevel6Key;

																			String childLevel6Url = jchildObj6.getString("url");
																			cValue6.childUrl = childLevel6Url;

																			// Nesting below level 6 is not read.
																			dataArrayList.add(cValue6);
																			nodeLevels.add(6);
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}

					// Checked after the loop, so an empty value array still falls through and
					// installs an empty tree behind the "No Record found" dialog.
					if (rootValueArray.length() <= 0) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								context);
						// set title
						alertDialogBuilder.setTitle("Alert");
						// set dialog message
						alertDialogBuilder
								.setIcon(R.drawable.alert)
								.setMessage("No Record found")
								.setCancelable(false)
								.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();

						// show it
						alertDialog.show();
					}
			
					// Set for orientation change
				
					if (savedInstanceState == null) {

						// create new tree-management objects
						manager = new InMemoryTreeStateManager<Long>();
						// Node ids are row indexes 0 to n-1, added in order with their depths, so
						// id i matches dataArrayList row i. Ids at depth 0 are collected for
						// expansion below; in the example above, ids 0 and 2 are roots.
						final TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(
								manager);

						// Printing parent and child elements  
						 for (int i = 0; i <  nodeLevels.size(); i++) {
							 treeBuilder.sequentiallyAddNextNode((long) i, nodeLevels.get(i));
							 System.out.println("----Demo---"+i+ nodeLevels.get(i));
							 if (nodeLevels.get(i) == 0) {
								 idAtLevelZeros.add(i);
							 }
						 }
						Log.d(TAG, manager.toString());
						// A fresh parse always shows the simple adapter with collapsing switched
						// on.
						newTreeType = TreeType.SIMPLE;
						newCollapsible = true;

					} else {
						// restore tree-management
						manager = (TreeStateManager<Long>) savedInstanceState
								.getSerializable("treeManager");
						// A bundle without a saved manager falls back to an empty one.
						if (manager == null) {
							manager = new InMemoryTreeStateManager<Long>();
						}

						// restore view-flags
						newTreeType = (TreeType) savedInstanceState
								.getSerializable("treeType");
						if (newTreeType == null) {
							newTreeType = TreeType.SIMPLE;
						}
						newCollapsible = savedInstanceState
								.getBoolean("collapsible");

					}
					// The adapter gets the same manager the nodes were added to, the flat rows,
					// and myHandler for row selections.
					simpleAdapter = new SimpleStandardAdapter(getActivity(),
							selected, manager, LEVEL_NUMBER, dataArrayList,
						myHandler);
					setTreeAdapter(newTreeType);
					setCollapsible(newCollapsible);

					registerForContextMenu(treeView);

					// Expand seed nodes from current manager so that they are
					// saved
					// when rotating screen
					for (int zeroIndex = 0; zeroIndex < idAtLevelZeros.size(); zeroIndex++) {
						// Only the direct children of each root are expanded, so level 1 shows and
						// deeper levels stay folded; in the example, node 0 opens to show A1. This
						// state lives in manager, which onSaveInstanceState stores.
						manager.expandDirectChildren((long) idAtLevelZeros.get(zeroIndex));
					}
					DeviceInfo.hideSoftKeyboard(getActivity());
				} catch (Exception e) {
					System.out.println("--------------------------" + e);
				}
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// treeType and collapsible are the values last applied by setTreeAdapter and
		// setCollapsible. mHandler's restore branch reads the same three keys.
		outState.putSerializable("treeManager", manager);
		outState.putSerializable("treeType", treeType);
		outState.putBoolean("collapsible", collapsible);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Records the type so it can be saved and reapplied; FANCY attaches fancyAdapter and SIMPLE
	 * attaches simpleAdapter. Callers must pass a non-null type, because a switch on null throws
	 * NullPointerException.
	 */
	protected final void setTreeAdapter(TreeType newTreeType) {
		this.treeType = newTreeType;
		switch (newTreeType) {
		case SIMPLE:
				this.treeView.setAdapter(simpleAdapter);
				break;
		case FANCY:
			this.treeView.setAdapter(fancyAdapter);
			break;
		default:
				this.treeView.setAdapter(simpleAdapter);
			break;
		}
	}

	protected final void setCollapsible(boolean newCollapsible) {
		// The flag is stored before it is applied, so onSaveInstanceState saves the value now in
		// effect.
		this.collapsible = newCollapsible;
				this.treeView.setCollapsible(collapsible);
	}

	
	/**
	 * Call on Every Child Selection
	 */
	final Handler myHandler = new Handler() {
		// Expects the selected row's "title", "url" and "description" in the message data; title
		// becomes tvId and type is always "1". The detail fragment replaces the tab content with a
		// back-stack entry, so Back returns to this tree.
		@Override
		public void handleMessage(Message msg) {
			bolCodeVal=false;
		String titleID = msg.getData().getString("title");
		String url=msg.getData().getString("url");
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
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.replace(R.id.realtabcontent, fragment,
				"SearchFragment");
		fragmentTransaction.commit();
	}

	};

	/**
	 * Adds the trimmed term only if the history lacks it, so repeated searches leave one entry. It
	 * then reads the whole history back only to log each id and name.
	 */
	void saveKeyWord() {
		if (!db.ExistsSearchHistory(etBox.getText().toString().trim())) {
			Log.d("Insert: ", "Inserting ..");

			SearchName serch = new SearchName();
			serch.setName(etBox.getText().toString().trim());
			// Inserting search term
			db.addSearchHistory(serch);

			// Reading all search history
			List<SearchName> serName = db.getAllSearchHistory();

			for (SearchName cn : serName) {
				String log = "Id: " + cn.getID() + " ,Name: " + cn.getName();
				// Writing search history to log
				Log.d("Name: ", log);
			}
		}
	}

	/**
	 * Whole-string match against letters, digits, dot, question mark and space, and the star lets
	 * an empty string pass. "A01.1" matches; "A-01" does not because of the hyphen.
	 */
	public boolean searchValidator(String searchKey) {
		Pattern pattern = Pattern.compile("[a-zA-Z0-9.? ]*");
		Matcher matcher = pattern.matcher(searchKey);
		return matcher.matches();
	}

	
	/**
	 * One parsed node: key, url, badge name ("" when absent) and open flag (false when absent),
	 * filled by mHandler and passed to the adapter through dataArrayList.
	 */
	public class ChildValues {
		String childKey;
		String childUrl;
		String badgename;
		boolean isOpenChild;
	}

	class ParentValues {
		String parentKey;
		boolean isOpen;
		String parentUrl;
	}

}
