/*
 * Shows the details of one ICD code. onCreateView reads the code and its type from the arguments,
 * with "2" meaning ICD-9-CM and anything else ICD-10-CM. It then either redraws from the reply
 * kept in jCode, jDescription and jMeta, or starts ConversionICDDetailService to fetch it. The
 * task runs a GET on a background thread and parses the body as JSON, then in onPostExecute fills
 * the code, description, HTML meta and favourite checkbox, or shows a "No Record Found" alert.
 * Because the instance is retained, those fields outlive a rotation, and onDestroyView cancels a
 * request still in flight.
 */
package com.dalrilor.icd10;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrilor.icd10.NetworkInfo.NetworkCheck;
import com.dalrilor.icd10.common.DeviceInfo;
import com.dalrilor.icd10.common.Favorites;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversionDetailFragment extends Fragment {

	/**
	 * Filled only by onPostExecute from a reply carrying code_title. While it is null nothing has
	 * been fetched yet, and that is what makes onCreateView send a request.
	 */
	private String jCode;
	private String jDescription;
	/**
	 * HTML fragment from the reply's meta key. It is wrapped in an html element before loading,
	 * and an empty string leaves the WebView untouched.
	 */
	private String jMeta;
	private TextView tvDetailCode;
	private TextView tvDetailDiscription;
	private TextView tvIcdHeader;
	private WebView webViewDetail;
	 private NetworkCheck netcheck;
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		// Keeping the instance across configuration changes lets jCode, jDescription, jMeta and
		// detailService survive a rotation, so the new view is drawn from them instead of asking
		// the server again.
		setRetainInstance(true);
	}
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	    {
	    	// check Internet connection
	    	 netcheck=new NetworkCheck(getActivity());
	    	 // The handler and user id are read on every view creation, before any branch below
	    	 // uses db or userId. A missing user_id in the Login_credential preferences gives an
	    	 // empty string, which is still sent as the user_id parameter.
	    	 db = new DatabaseHandler(getActivity());
	    	 loginPref = getActivity().getApplicationContext().getSharedPreferences("Login_credential", Context.MODE_PRIVATE); 
				userId=loginPref.getString("user_id", "");
	        View viewConversion = inflater.inflate(R.layout.conversion_fragment_detail, container, false);
	        tvDetailCode = viewConversion.findViewById(R.id.tv_detail_code);
	        tvDetailDiscription = viewConversion.findViewById(R.id.tv_detail_discription);
	        tvIcdHeader = viewConversion.findViewById(R.id.icdtextHeader);
	        webViewDetail = viewConversion.findViewById(R.id.web_detail);
	        cbFav= viewConversion.findViewById(R.id.cbFavroites);
	        // The arguments must exist and must carry "type", because codeType.equalsIgnoreCase
	        // below throws on null.
	        Bundle bundle = getArguments();
	        String tvId = bundle.getString("tvId");
	        type=bundle.getString("type");
	 		
	        String Apikey = DeviceInfo.getApikey();
			String AppId = DeviceInfo.getDeviceId();
			String DeviceId = DeviceInfo.getMobileType();
			String UserId=userId;
			String Code = tvId;
			String codeType=type;
	        
	        String webPath;
	        
	        // The type picks both the endpoint and the heading. "2" in any case gives webPath
	        // code9 with an ICD-9-CM heading; any other value, for example "1", gives code with
	        // ICD-10-CM.
	        if(codeType.equalsIgnoreCase("2"))
			{
	        	webPath="code9";
	        	tvIcdHeader.setText("ICD-9-CM Code");
	        	
			}else
			{
				webPath="code";
				tvIcdHeader.setText("ICD-10-CM Code");
				
			}
	        
	        Configuration config = getResources().getConfiguration();    
	        // Both orientations take exactly the same steps.
	        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
	        {
	        	// With no stored reply, a request is made only when netcheck.isNetworkAvailable()
	        	// returns true; otherwise its error dialog is shown and the view stays empty.
	        	if(jCode==null)
		        {
					 if (netcheck.isNetworkAvailable())
				        {
				        	//callwebService
				        	detailService = new ConversionICDDetailService(getActivity(), webPath, Apikey, AppId, DeviceId, UserId, Code, codeType);
				        	detailService.execute(webPath);
				        }else
				        {
				        	//call for ErrorMessage
				        	netcheck.showError().show();
				        }		 
		        }else {
		        	 tvDetailCode.setText(jCode);
					 tvDetailDiscription.setText(jDescription);
					  // A non-null jCode means onPostExecute got through all three keys, because a
					  // missing description or meta resets jCode to null, so jMeta is set when it
					  // is read here.
					  if(jMeta.length()>0)
					  {
						  webViewDetail.loadDataWithBaseURL(null,"<html>"+jMeta+"</html>", "text/html", "utf-8",null);
					  }
					  // The checkbox mirrors whether db.Exists reports the displayed code, which
					  // is read back from the TextView after its text is set.
					  if(db.Exists(tvDetailCode.getText().toString()))
					  {
						  cbFav.setChecked(true);
					  }else
					  {	  
					      cbFav.setChecked(false);
					  }
					 }
			}else
			{
				if(jCode==null)
				{
					 if (netcheck.isNetworkAvailable())
				        {
				        	//callwebService
				        	detailService = new ConversionICDDetailService(getActivity(), webPath, Apikey, AppId, DeviceId, UserId, Code, codeType);
				        	detailService.execute(webPath);
				        }else
				        {
				        	//call for ErrorMessage
				        	netcheck.showError().show();
				        }	
				}else {
				 tvDetailCode.setText(jCode);
				 tvDetailDiscription.setText(jDescription);
				  if(jMeta.length()>0)
				  {
					  webViewDetail.loadDataWithBaseURL(null,"<html>"+jMeta+"</html>", "text/html", "utf-8",null);
				  }
				  if(db.Exists(tvDetailCode.getText().toString()))
				  {
					  cbFav.setChecked(true);
				  }else
				  {	  
				      cbFav.setChecked(false);
				  }
				}
			}
			
				 
	        cbFav.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	  // The new checked state decides the action. Checked adds a Favorites row
	            	  // with the shown code and the type from the arguments, then logs every
	            	  // stored favourite. Unchecked deletes by name alone, so the type plays no
	            	  // part in removal.
	            	  if(((CheckBox)v).isChecked()){
					         	Log.d("Insert: ", "Inserting ..");
					        	Favorites fav=new Favorites();
								fav.setName(tvDetailCode.getText().toString());
								fav.setType(type);
								db.addFavorite(fav);
								List<Favorites> favCode = db.getAllFavorites();
						        for (Favorites cn : favCode) {
						      	String log = "Id: "+cn.getID()+" ,Name: " +cn.getName() +"Type" +cn.getType();
						      	Log.d("Name: ", log);
						      }
				             }
				         else
				            {      			
						         Log.d("Deleting:", "Deleting:..");
						         Favorites fav=new Favorites();
						         fav.setName(tvDetailCode.getText().toString());
						         db.deleteFavorite(fav);
				            }
	            }
	        });

	        return viewConversion;
	    }


		private DatabaseHandler db;
	    private CheckBox cbFav;
	    /**
	     * Kept so onDestroyView can reach the last request; it still refers to that task after it
	     * has finished.
	     */
	    private ConversionICDDetailService detailService;

	    /**
	     * A request still running belongs to the screen going away: it is cancelled and its spinner
	     * closed here, and the next view, finding no jCode, sends its own.
	     */
	    @Override
	    public void onDestroyView() {
	        super.onDestroyView();
	        if (detailService != null) {
	            detailService.cancel(true);
	            detailService.mProgressDialog.dismiss();
	        }
	    }
   
    private SharedPreferences loginPref;
			private String userId;
			private String type;
			
    
		
		/**
		 * Runs one detail request. onPreExecute shows a spinner on the UI thread, doInBackground
		 * performs the GET and returns the parsed JSONObject or null, and onPostExecute writes the
		 * result into the enclosing fragment's fields and views.
		 */
		public class ConversionICDDetailService extends AsyncTask<String, String, JSONObject>
		{
			 private ProgressDialog mProgressDialog;
			 private Context context;
			 private String webPath;
			 private String Apikey;
			 private String AppId;
			 private String DeviceId;
			 private String UserId;
			 private String Code;
			 private String type;
			 /**
			  * The code type is stored as type and sent as the devicetype query parameter.
			  */
			 public  ConversionICDDetailService(Context context, String webPath, String Apikey, String AppId, String DeviceId, String UserId, String Code,String codeType)
			    {
			           this.context = context;
			           this.webPath = webPath;
			           this.Apikey=Apikey;
			           this.AppId=AppId;
			           this.DeviceId=DeviceId;
			           this.UserId=UserId;
			           this.Code=Code;
			           this.type=codeType;		         
			   }
			 @Override
			 protected void onPreExecute()
			    {
			        super.onPreExecute();
			         mProgressDialog = new ProgressDialog(context);
			         mProgressDialog.setIndeterminate(false); // progress dialog will not be indeterminate (rules out swirling load)
			         mProgressDialog.setMessage("Please wait...");
			         mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			         mProgressDialog.show();
			        
			    }
			@Override
			protected JSONObject doInBackground(String... arg0) {
				InputStream is = null;
				JSONObject jObj = null;
				String json = "";
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					// The address is the api_url string resource, then the endpoint path, then the
					// API key as a raw query value. The remaining parameters are URL-encoded as
					// UTF-8 and joined after "&". With webPath code9 and Code 250.00 the query
					// reads
					// ...code9/?X-API-KEY=<key>&appid=...&deviceid=...&user_id=...&code=250.00&devicetype=2.
					URL myConversionUrl = new URL(context.getString(R.string.api_url)+webPath+"/?X-API-KEY="+Apikey);
			        List<NameValuePair> params = new ArrayList<NameValuePair>();
			        params.add(new BasicNameValuePair("appid", AppId));
			    	params.add(new BasicNameValuePair("deviceid",DeviceId));
			    	params.add(new BasicNameValuePair("user_id",UserId));
			    	params.add(new BasicNameValuePair("code",Code));
			    	params.add(new BasicNameValuePair("devicetype",type));
			    	URI uri = new URI(myConversionUrl+"&"+URLEncodedUtils.format(params, "utf-8"));
					HttpGet httpGet = new HttpGet(uri);
					// Every request carries a Basic Authorization header built from a fixed
					// string. It is Base64-encoded with NO_WRAP so no line break lands inside the
					// header value.
					String encoding = Base64.encodeToString("x8lclNXVflEUB9FVTVkUfN0U:2UDNzITM".getBytes(), Base64.NO_WRAP);
					httpGet.setHeader("Authorization", "Basic " + encoding);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					is = httpEntity.getContent();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				// read the response into a string
		        try {
		            // Bytes are decoded as UTF-8, whatever charset the server declares.
		            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
		            StringBuilder sb = new StringBuilder();
		            String line = null;
		            // readLine drops line terminators, so one newline is added back per line; the
		            // JSON parser ignores them.
		            while ((line = reader.readLine()) != null) {
		                sb.append(line + "\n");
		            }
		            is.close();
		            json = sb.toString();
		        } catch (Exception e) {
		            Log.e("Buffer Error", "Error converting result " + e.toString());
		        }

		        // try parse the string to a JSON object
		        try {
		            jObj = new JSONObject(json);
		        } catch (JSONException e) {
		            Log.e("JSON Parser", "Error parsing data " + e.toString());
		        }

		        // Null whenever the body could not be read or was not a JSON object.
		        return jObj;
			}
			@Override
			protected void onPostExecute(JSONObject jsonResult)
			{
				super.onPostExecute(jsonResult);
				 // The spinner is dismissed first so it closes on every outcome, including the
				 // exceptions caught below.
				 mProgressDialog.dismiss();
				 try {
					 // The key is searched for in the whole JSON text, so any reply that mentions
					 // code_title, even inside a value, takes the detail branch. Every other reply
					 // is treated as no record.
					 if(jsonResult.toString().contains("code_title"))
					 {
						 try {
							 // get throws if a key is missing. jCode is then cleared, so a later
							 // view fetches again rather than redrawing from a partial reply.
							 jCode = jsonResult.get("code_title").toString();
							  jDescription=jsonResult.get("description").toString();
							  tvDetailCode.setText(jCode);
							  tvDetailDiscription.setText(jDescription);
							  jMeta=jsonResult.get("meta").toString();
							  if(jMeta.length()>0)
							  {
								  webViewDetail.loadDataWithBaseURL(null,"<html>"+jMeta+"</html>", "text/html", "utf-8",null);
							  }
							  if(db.Exists(tvDetailCode.getText().toString()))
							  {
								  cbFav.setChecked(true);
							  }else
							  {	  
							      cbFav.setChecked(false);
							  }
						} catch (JSONException e) {
							jCode = null;
							e.printStackTrace();
						}
					 }
					 else {
						  // With the checkbox hidden it cannot be clicked for a code that was
						  // never shown.
						  tvDetailCode.setVisibility(View.GONE);
						  tvDetailDiscription.setVisibility(View.GONE);
						  cbFav.setVisibility(View.GONE);
						 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
						 alertDialogBuilder.setTitle("Alert");
							alertDialogBuilder
								.setIcon(R.drawable.alert)
								.setMessage("No Record Found")
								.setCancelable(false)
								.setPositiveButton("Ok",  new DialogInterface.OnClickListener()
								 {
									public void onClick(DialogInterface dialog,int id)
									{
										dialog.cancel();
									}
								  });
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
					}
					
				 } catch (Exception e) {
				 // Reached when jsonResult is null, as after a failed request or an unparsable
				 // body, because toString then throws. Any other runtime error in the branches
				 // above also ends here.
				 Toast.makeText(getActivity(),"Please Check Internet Connection", Toast.LENGTH_SHORT).show();
				
			}
			}
		}
}
